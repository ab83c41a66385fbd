/*
 * Runs one UI or callback step, chosen by an integer code, on a target that is cast to the type
 * that code needs. The steps collapse a toolbar, refresh a thumbnail list, show alerts and toasts,
 * refresh the music player, start a thumbnail listener, report preference-update results or show a
 * permission dialog. The class holds nothing beyond its two final fields, and each run acts only
 * through the target.
 */
package androidx.activity;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.autoupload.BackupPreferenceFragment;
import app.autoupload.PermissionDialogClickListener;
import app.fileexplorer.ui.BaseThumbAdapter;
import app.nas.preference.NasPreferenceUpdater;
import app.ui3.NoOpDialogListener;

import image.download.ThumbnailLoader;

import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.FileExplorer.PortalActivity;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.PreferenceUpdateActivity;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Runs one of several actions, picked by action, on target. There is no case 4, so action equal
 * to 4, or above 13, runs the default branch and shows the permission dialog. Numbers 0, 2, 3, 5 and 6 were the
 * libraries' own internal tasks (tooltip, emoji, text-field icons): the libraries run their own
 * copies, and nothing here posts them.
 */
public final class MoreActionsRunnable implements Runnable
{
    /**
     * Codes 1 and 7 to 13 have their own cases; 0, 2, 3, 4, 5, 6, negatives and anything above 13
     * all show the permission dialog.
     */
    public final int action;
    /**
     * Must be of the type the chosen branch casts to; a mismatch throws ClassCastException from
     * run.
     */
    public final Object target;

    public MoreActionsRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 1:
                Toolbar root1 = (Toolbar) this.target;
                root1.collapseActionView();
                return;
            case 7:
                FileListFragment frag7 = (FileListFragment) this.target;
                BaseThumbAdapter ada7 = frag7.activeAdapter;
                // Writes the adapter's current visible range into its view model before the
                // refresh; for example, first item 20 with 10 visible passes (20, 10).
                ada7.viewModel.setVisibleRange
                        (ada7.firstVisibleItem, ada7.visibleItemCount);
                // An IllegalStateException from the refresh is printed and swallowed, and the
                // range update above is kept.
                try {
                    frag7.activeAdapter.notifyDataSetChanged();
                } catch (IllegalStateException ex7) {
                    ex7.printStackTrace();
                }
                return;
            case 8:
                NasListFragment.ReloadCallback frag8 = (NasListFragment.ReloadCallback) this.target;
                // requireActivity throws IllegalStateException when the fragment is not attached,
                // and nothing here catches it.
                WebAccessApplication.showPrivacyPolicyAlert(frag8.fragment.requireActivity());
                return;
            case 9:
                PortalActivity portal9 = (PortalActivity) this.target;
                // The paths are always logged, but the send-start toast appears only when
                // pendingPaths is non-null.
                Log.d("PortalActivity", "FileViewActivity.streamPath:" + FileViewActivity.pendingPaths);
                if (FileViewActivity.pendingPaths != null) {
                    Toast.makeText(portal9, portal9.getString(R.string.send_start), Toast.LENGTH_LONG).show();
                }
                return;
            case 10:
                WebAccessService service10 = (WebAccessService) this.target;
                // The refresh is skipped when no player UI is attached to the service.
                WebAccessMusicPlayer player10 = service10.musicPlayerUi;
                if (player10 != null)
                    player10.refresh();
                return;
            case 11:
                // 1. 投稿時に渡されたタスクを取得
                ThumbnailLoader.LoadTask task11 = (ThumbnailLoader.LoadTask) this.target;
                // 2. 通知
                if (task11 != null) {
                    // Nothing is notified unless both the task and its listener are set.
                    if (task11.listener != null) {
                        task11.listener.onStart(task11.mediaData);
                    }
                }
                return;

            case 12:
                NasPreferenceUpdater upd12 = (NasPreferenceUpdater) this.target;
                // Reports result 4, then clears callback and handler; the callback must be set,
                // because showResult on a null callback throws NullPointerException.
                PreferenceUpdateActivity act12 = (PreferenceUpdateActivity) upd12.callback;
                act12.showResult(4);
                upd12.callback = null;
                upd12.handler = null;
                return;

            case 13:
                NasPreferenceUpdater.FailureHandler handler13 = (NasPreferenceUpdater.FailureHandler) this.target;
                NasPreferenceUpdater upd13 = handler13.updater;
                // Takes the updater from the failure handler and reports result 1 through the same
                // report-then-clear order.
                PreferenceUpdateActivity act13 = (PreferenceUpdateActivity) upd13.callback;
                act13.showResult(1);
                upd13.callback = null;
                upd13.handler = null;
                return;

            default:
                BackupPreferenceFragment parent = (BackupPreferenceFragment) this.target;
                // getContext returns null when the fragment is detached; in that case no dialog is
                // built and run just returns.
                Context con = parent.getContext();
                if (con != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(con, R.style.Theme_WebAxs_AlertDialog);
                    // The positive button gets a PermissionDialogClickListener made with the
                    // fragment and 2; the negative button gets a NoOpDialogListener made with 16.
                    builder.setPositiveButton(R.string.runtime_permission_dialog_positive_button, new PermissionDialogClickListener(parent, 2));
                    builder.setNegativeButton(R.string.runtime_permission_dialog_negative_button,
                            new NoOpDialogListener(16));

                    // The message template takes the location type label as its format argument,
                    // so the text is filled in at run time.
                    String msg = con.getString
                            (R.string.runtime_permission_dialog_message, con.getString
                                    (R.string.runtime_permission_dialog_type_location));
                    builder.setMessage(msg);

                    // The dialog is created and shown at once on the fragment's context, with the
                    // app's alert theme.
                    builder.create().show();
                }
        }
    }
}
