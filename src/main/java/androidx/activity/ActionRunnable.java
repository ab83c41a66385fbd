/*
 * Runs one short deferred step for one of many unrelated screens and services, chosen by an
 * integer code, on a single target object. A caller builds an instance with the code and the
 * object the step acts on, then has it run; run performs that one step and returns. Apart from its
 * two final fields the class keeps no state, so every effect lands on the target or on objects
 * reachable from it. Running the same instance again repeats the same step on the same target.
 */
package androidx.activity;

import app.filebrowser.ContentViewModel;

import app.nas.preference.NasPreferenceUpdater;

import app.ui3.FileViewState;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import image.download.DownloadManager;

import app.fileexplorer.ui.LoginManager;
import app.model.file.FileItem;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;
import jp.co.belviren.WebAccess.FileExplorer.PortalActivity;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.PreferenceUpdateActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.service.AppReceiver;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;

import nas.protocol.ProgressTask;

/**
 * Runs one of several small actions, picked by action, on target. Each case casts target to its
 * own type, so a mismatched pair throws ClassCastException. Any action above 16 runs the default
 * branch. Numbers 3 to 5 were the libraries' own internal tasks (tooltip, emoji font loading,
 * side sheet settling): the libraries run their own copies, and nothing here posts them.
 */
public final class ActionRunnable implements Runnable
{
    /**
     * Selects the switch branch: codes 0, 1, 2 and 6 to 16 have their own cases, and every other
     * value, negatives included, reaches the default branch.
     */
    public final int action;
    /**
     * Held as Object so that one class can serve every branch; nothing checks its type before the
     * branch casts it.
     */
    public final Object target;

    public ActionRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ComponentActivity act0 = (ComponentActivity) this.target;
                act0.invalidateOptionsMenu();
                return;
            case 1:
                OnBackPressedDispatcher disp1 = (OnBackPressedDispatcher) this.target;
                disp1.onBackPressed();
                return;
            case 2:
                Toolbar tool2 = (Toolbar) this.target;
                tool2.showOverflowMenu();
                return;
            case 6:
                // Copies the task's playlist into the service, and its playedCount into
                // currentIndex only when it is zero or more; for example, -1 replaces the list but
                // keeps the previous index.
                FileListFragment.AudioPlayTask audioPlay6 = (FileListFragment.AudioPlayTask) this.target;
                WebAccessService service6 = audioPlay6.service;
                ArrayList<FileViewState> files6 = audioPlay6.shareItems;
                int idx6 = audioPlay6.playedCount;
                if (idx6 >= 0)
                    service6.currentIndex = idx6;
                service6.playlist = files6;
                // The player UI may be absent, so refresh runs only when one is attached; the rest
                // of the step runs either way.
                WebAccessMusicPlayer player6 = service6.musicPlayerUi;
                if (player6 != null)
                    player6.refresh();
                // The semaphore is released last, after the service fields are written, so whoever
                // acquires it afterwards sees the new playlist and index; this happens even when
                // no player is attached.
                audioPlay6.semaphore.release();
                return;

            case 7:
                Context parentContext7 = (FragmentActivity) this.target;
                // Uses the activity as the Context both for the toast and for looking up the
                // message string.
                Toast.makeText(parentContext7, parentContext7.getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
                return;

            case 8:
                FileViewFragment.SlideShowCallback slideCb8 = (FileViewFragment.SlideShowCallback) this.target;
                Log.d("FileViewFragment", "![doSlide] slideShow" + "実行 showNextImage");
                FileViewFragment imgPager8 = slideCb8.fragment;
                // Sets the horizontal offset and the content width to zero before showNextImage,
                // so that call starts from zero values instead of the previous image's.
                imgPager8.scrollOffsetX = 0;
                imgPager8.contentWidth = 0;
                imgPager8.showNextImage();
                Log.d("FileViewFragment", "![doSlide] slideShow" + "実行 showNextImage return");
                return;

            case 9:
                PortalActivity portal9 = (PortalActivity) this.target;
                portal9.portalList.setEnabled(true);
                return;

            case 10:
                DownloadManager.DownloadThread dlThread10 = (DownloadManager.DownloadThread) this.target;
                // Once the manager reports cancellation, nothing is polled or notified.
                if (!DownloadManager.isCancelled(dlThread10.manager)) {
                    final Object token = dlThread10.manager.client;
                    // Locking on the manager's client makes the current-task check, the queue poll
                    // and the listener call one step with respect to other code synchronized on
                    // that object.
                    synchronized (token) {
                        if (dlThread10.current != null) {
                            final DownloadManager.DownloadTask task = dlThread10.current;
                            if (task.listener != null) {
                                // The item is polled only when a listener exists, so without one
                                // the queue is left unchanged; poll returns null on an empty
                                // queue, so onEnd can receive null.
                                final FileItem item = dlThread10.manager.readyQueue.poll();
                                task.listener.onEnd(item);
                            }
                        }
                    }
                }
                return;

            case 11:
                LoginManager.AutoLogoutTimer timer11 = (LoginManager.AutoLogoutTimer) this.target;
                // With no listener set, the timeout only logs a warning and no logout is
                // triggered.
                LoginManager.LogoutListener l11 = timer11.manager.logoutListener;
                if (l11 != null) {
                    l11.onAutoLogout();
                } else {
                    Log.w("AutoLogoutTimer", "mListener is null");
                }
                return;

            case 12:
                ProgressTask task12 = (ProgressTask) this.target;
                // Any exception from dismiss is printed and swallowed, so run always returns
                // normally here.
                try {
                    task12.progressDialog.dismiss();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return;

            case 13:
                ContentViewModel vm13 = (ContentViewModel) this.target;
                Log.v("ContentViewModel", "do logout");
                // The logout is delegated to the view model's loader after a verbose log line.
                vm13.loader.logout();
                return;

            case 14:
                NasPreferenceUpdater upd14 = (NasPreferenceUpdater) this.target;
                // Reports result 2 to the activity, then clears callback and handler. The callback
                // must therefore be set when this runs: if it is null, the cast passes but
                // showResult throws NullPointerException.
                PreferenceUpdateActivity act14 = (PreferenceUpdateActivity) upd14.callback;
                act14.showResult(2);
                upd14.callback = null;
                upd14.handler = null;
                return;

            case 15:
                // Does the same as case 14, but reaches the updater through the failure handler
                // and reports result 3.
                NasPreferenceUpdater upd15 = ((NasPreferenceUpdater.FailureHandler) this.target).updater;
                PreferenceUpdateActivity act15 = (PreferenceUpdateActivity) upd15.callback;
                act15.showResult(3);
                upd15.callback = null;
                upd15.handler = null;
                return;

            case 16:
                View btn16 = (View) this.target;
                btn16.setEnabled(true);
                return;

            default:
                // Builds an explicit broadcast to AppReceiver with action AUTO_BACKUP and fires it
                // at once through a PendingIntent, instead of scheduling it.
                AutoUploadConfigureActivity activity17 = (AutoUploadConfigureActivity) this.target;
                Intent intent17 = new Intent(activity17.getBaseContext(), AppReceiver.class);
                intent17.setAction("AUTO_BACKUP");
                // From Android 12 (API 31) a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is passed there; no flag is passed below that level.
                final int flags17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
                // With request code 0 and an equal intent, getBroadcast can return an existing
                // matching PendingIntent rather than a new one.
                final PendingIntent intent18 = PendingIntent.getBroadcast(activity17.getBaseContext(), 0, intent17, flags17);
                try {
                    // send throws CanceledException if the PendingIntent was cancelled; the
                    // exception is printed and run ends.
                    intent18.send();
                } catch (final PendingIntent.CanceledException e2) {
                    e2.printStackTrace();
                }
        }
    }
}
