package androidx.activity;

import app.compat.q_2;

import app.filebrowser.ContentViewModel;

import app.nas.preference.NasPreferenceUpdater;

import app.ui3.FileViewState;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.f1_2;
import androidx.fragment.app.s_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import e0.m_2;
import d0.h_2;

import image.download.DownloadManager;

import app.fileexplorer.ui.LoginManager;

import java.nio.MappedByteBuffer;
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
 * Runs one of several small actions, picked by b, on the object held in c. Each case casts c to
 * its own type, so a mismatched pair throws ClassCastException. Any b above 16 runs the default
 * branch.
 */
public final class b_2 implements Runnable
{
    public final int b;
    public final Object c;

    public b_2(int i, Object o) {
        this.b = i;
        this.c = o;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                ComponentActivity act0 = (ComponentActivity) this.c;
                act0.invalidateOptionsMenu();
                return;
            case 1:
                OnBackPressedDispatcher disp1 = (OnBackPressedDispatcher) this.c;
                disp1.b();
                return;
            case 2:
                Toolbar tool2 = (Toolbar) this.c;
                tool2.n();
                return;
            case 3:
                f1_2 bar3 = (f1_2) this.c;
                bar3.c(false);
                return;
            case 4:
                androidx.emoji2.text.l_2.b_2 handler4 = (androidx.emoji2.text.l_2.b_2) this.c;
                // The listener is checked under the lock first, so nothing is loaded once it has
                // been cleared.
                synchronized (handler4.d) {
                    if (handler4.h == null) {
                        return;
                    }
                }

                try {
                    final m_2 result = handler4.d();
                    final int resultCode = result.e;
                    if (resultCode == 2) {
                        synchronized (handler4.d) {
                        }
                    }

                    // A nonzero result code is thrown and lands in the catch below, which reports
                    // it to the listener.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    androidx.emoji2.text.n_2 source;
                    try {
                        // Trace sections are nested: this one and the one opened below are each
                        // closed by their own finally, so begin and end stay paired even on
                        // failure.
                        h_2.a_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        final Typeface buildTypeface = a0.g_2.a.b(handler4.a, new m_2[]{result}, 0);

                        final MappedByteBuffer buffer = q_2.e(handler4.a, result.a);

                        // A missing buffer or typeface is turned into an exception and reported
                        // through the failure path.
                        if (buffer != null && buildTypeface != null) {
                            try {
                                h_2.a_2.a("EmojiCompat.MetadataRepo.create");
                                source = new androidx.emoji2.text.n_2(buildTypeface, androidx.emoji2.text.m_2.a(buffer));
                            } finally {
                                h_2.a_2.b();
                            }
                        } else {
                            throw new RuntimeException("Unable to open file.");
                        }
                    } finally {
                        h_2.a_2.b();
                    }

                    // The listener is read again under the lock because it may have been cleared
                    // while loading. An exception thrown by the success callback is also caught
                    // below, so a listener can receive both calls.
                    synchronized (handler4.d) {
                        final androidx.emoji2.text.f_2.h_2 listener = handler4.h;
                        if (listener != null) {
                            listener.b(source);
                        }
                    }

                    // Runs on both the success and the failure path.
                    handler4.b();
                } catch (final Throwable t) {
                    synchronized (handler4.d) {
                        final androidx.emoji2.text.f_2.h_2 listener2 = handler4.h;
                        if (listener2 != null) {
                            listener2.a(t);
                        }
                    }
                    handler4.b();
                }
                return;

            case 5:
                SideSheetBehavior.c_2 state5 = (SideSheetBehavior.c_2) this.c;
                state5.b = false;
                SideSheetBehavior behavior5 = state5.this$0;
                p0.d draggable5 = behavior5.i;
                if (draggable5 != null && draggable5.g()) {
                    // An active drag takes priority over the settle branch. With neither condition
                    // met, nothing happens beyond clearing the pending flag.
                    state5.a(state5.a);
                } else if (behavior5.h == 2) {
                    behavior5.s(state5.a);
                }
                return;

            case 6:
                FileListFragment.AudioPlayTask audioPlay6 = (FileListFragment.AudioPlayTask) this.c;
                WebAccessService service6 = audioPlay6.service;
                ArrayList<FileViewState> files6 = audioPlay6.shareItems;
                int idx6 = audioPlay6.playedCount;
                // A negative count leaves the current index unchanged. The playlist is always
                // replaced.
                if (idx6 >= 0)
                    service6.currentIndex = idx6;
                service6.playlist = files6;
                WebAccessMusicPlayer player6 = service6.musicPlayerUi;
                if (player6 != null)
                    player6.refresh();
                // Released only after the service state and the player UI are updated.
                audioPlay6.playLock.release();
                return;

            case 7:
                Context parentContext7 = (s_2) this.c;
                int code7 = FileListFragment.ShareTask.ZERO_CODE;
                Toast.makeText(parentContext7, parentContext7.getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
                return;

            case 8:
                FileViewFragment.SlideShowCallback slideCb8 = (FileViewFragment.SlideShowCallback) this.c;
                Log.d("FileViewFragment", "![doSlide] slideShow" + "実行 showNextImage");
                FileViewFragment imgPager8 = slideCb8.fragment;
                // Both values are reset to 0 before moving on, so the next image starts
                // unscrolled.
                imgPager8.scrollOffsetX = 0;
                imgPager8.contentWidth = 0;
                imgPager8.showNextImage();
                Log.d("FileViewFragment", "![doSlide] slideShow" + "実行 showNextImage return");
                return;

            case 9:
                PortalActivity portal9 = ((PortalActivity.ItemClickListener) this.c).activity;
                portal9.portalList.setEnabled(true);
                return;

            case 10:
                DownloadManager.DownloadThread dlThread10 = (DownloadManager.DownloadThread) this.c;
                // Skipped entirely once the manager is cancelled.
                if (!DownloadManager.isCancelled(dlThread10.manager)) {
                    final Object token = dlThread10.manager.client;
                    synchronized (token) {
                        if (dlThread10.current != null) {
                            final DownloadManager.DownloadTask task = dlThread10.current;
                            // An item is taken from readyQueue only when a listener exists.
                            // Without a listener the queue is left as it is.
                            if (task.listener != null) {
                                final Object item = dlThread10.manager.readyQueue.poll();
                                task.listener.onEnd(item);
                            }
                        }
                    }
                }
                return;

            case 11:
                LoginManager.AutoLogoutTimer timer11 = (LoginManager.AutoLogoutTimer) this.c;
                LoginManager lm11 = timer11.manager;
                LoginManager.LogoutListener l11 = lm11.logoutListener;
                if (l11 != null) {
                    l11.onAutoLogout();
                } else {
                    Log.w("AutoLogoutTimer", "mListener is null");
                }
                return;

            case 12:
                ProgressTask task12 = (ProgressTask) this.c;
                try {
                    // A failure while dismissing is printed and swallowed, so it never escapes
                    // this runnable.
                    task12.progressDialog.dismiss();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return;

            case 13:
                ContentViewModel vm13 = (ContentViewModel) this.c;
                Log.v("ContentViewModel", "do logout");
                vm13.loader.logout();
                return;

            case 14:
                NasPreferenceUpdater upd14 = (NasPreferenceUpdater) this.c;
                // Result code 2. Both references are cleared afterwards, so the updater keeps no
                // link to the activity.
                PreferenceUpdateActivity act14 = (PreferenceUpdateActivity) upd14.callback;
                act14.showResult(2);
                upd14.callback = null;
                upd14.handler = null;
                return;

            case 15:
                NasPreferenceUpdater upd15 = ((NasPreferenceUpdater.FailureHandler) this.c).updater;
                // Result code 3, reached through the failure handler. It clears the same
                // references as the case above.
                PreferenceUpdateActivity act15 = (PreferenceUpdateActivity) upd15.callback;
                act15.showResult(3);
                upd15.callback = null;
                upd15.handler = null;
                return;

            case 16:
                View btn16 = (View) this.c;
                btn16.setEnabled(true);
                return;

            default:
                AutoUploadConfigureActivity.ButtonClickListener listener17 = (AutoUploadConfigureActivity.ButtonClickListener) this.c;
                AutoUploadConfigureActivity activity17 = listener17.activity;
                Intent intent17 = new Intent(activity17.getBaseContext(), AppReceiver.class);
                intent17.setAction("AUTO_BACKUP");
                // A nonzero flag is passed only from API 31 on; older versions get 0.
                final int flags17 = Build.VERSION.SDK_INT >= 31 ? 67108864 : 0;
                // Request code 0 with an explicit AppReceiver target and the AUTO_BACKUP action.
                final PendingIntent intent18 = PendingIntent.getBroadcast(activity17.getBaseContext(), 0, intent17, flags17);
                try {
                    // A cancelled intent is only printed; no retry is made.
                    intent18.send();
                } catch (final PendingIntent.CanceledException e2) {
                    e2.printStackTrace();
                }
        }
    }
}
