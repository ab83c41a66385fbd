/*
 * Performs one of three jobs when run, chosen by kind, with every value other than 3 and 4 falling
 * to the last: advancing music playback after a track ends, showing a login-failure dialog, or
 * refreshing the Wi-Fi status. Each job reads its inputs from payload and extra, whose types
 * depend on kind and are cast at the start of that branch. The playback and Wi-Fi jobs change
 * shared state on the service object and on the static WebAccessApplication.ready, so each run
 * builds on what the previous run left.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.compat.EnumNames;
import app.ui3.NoOpDialogListener;
import app.fileexplorer.ui.LoginManager;

import java.util.Random;

import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Runs one of several posted tasks; {@code kind} selects which one.
 */
public final class TaskRunnable implements Runnable
    {
        public final int kind;

        /**
         * Kind 3 expects a WebAccessService and a Handler, kind 4 a LoginManager and an Activity,
         * and every other kind a Context and a Boolean array.
         */
        public final Object payload;
        public final Object extra;


        public TaskRunnable(Object payload, int kind, Object extra) {
            super();
            this.kind = kind;
            this.payload = payload;
            this.extra = extra;
        }

        @Override
        public final void run() {
            switch (kind) {
                case 3:
                    WebAccessService playerManager = (WebAccessService)payload;
                    Handler completionHandler = (Handler)extra;

                    StringBuilder repeatMsg = new StringBuilder("Music Play Completion : index = ");
                    EnumNames.logAppendInt(repeatMsg, playerManager.currentIndex, "WebAccessService");
                    // A new track is chosen only while playing; the handler post after the switch
                    // happens either way.
                    if (playerManager.playing) {
                        // Cases are offset by one from repeatMode: 1 maps to case 0, 2 to case 1,
                        // 3 to case 2, 4 to case 3, and any other value to default.
                        switch (playerManager.repeatMode - 1) {
                            case 1:
                                // When autoAdvance is set, the current index is replayed once and
                                // the flag cleared, so the next completion advances normally;
                                // every case except the single-track one makes this check.
                                if (playerManager.autoAdvance) {
                                    playerManager.playIndex(playerManager.currentIndex);
                                    playerManager.autoAdvance = false;
                                }
                                else {
                                    Log.d("WebAccessService", "全曲ループ再生");
                                    // Wraps to the start: with five tracks and index 4, the index
                                    // becomes 5, which is out of range, so playback restarts at 0.
                                    int idx = playerManager.currentIndex + 1;
                                    playerManager.currentIndex = idx;
                                    if (idx >= playerManager.playlist.size()) {
                                        playerManager.currentIndex = 0;
                                    }
                                    playerManager.playIndex(playerManager.currentIndex);
                                }
                                break;
                            case 2:
                                Log.d("WebAccessService", "一曲ループ");
                                // Replays the same index without touching autoAdvance, so a set
                                // flag stays set until another mode handles it.
                                playerManager.playIndex(playerManager.currentIndex);
                                break;
                            case 0:
                                if (playerManager.autoAdvance) {
                                    playerManager.playIndex(playerManager.currentIndex);
                                    playerManager.autoAdvance = false;
                                }
                                else {
                                    Log.d("WebAccessService", "一巡再生");
                                    int localTrackIndex = playerManager.currentIndex + 1;
                                    playerManager.currentIndex = localTrackIndex;
                                    // After the last track, playback stops instead of wrapping:
                                    // the index resets to 0, and if the player screen is open its
                                    // adapter has scrolling turned off.
                                    if (localTrackIndex >= playerManager.playlist.size()) {
                                        Log.d("WebAccessService", "一巡再生停止");
                                        playerManager.stopMusicAndCancelNotification();
                                        playerManager.currentIndex = 0;
                                        WebAccessMusicPlayer activity = playerManager.musicPlayerUi;
                                        if (activity != null) {
                                            activity.adapter.scrollEnabled = false;
                                        }
                                    } else {
                                        playerManager.playIndex(playerManager.currentIndex);
                                    }
                                }
                                break;
                            case 3:
                                if (playerManager.autoAdvance) {
                                    playerManager.playIndex(playerManager.currentIndex);
                                    playerManager.autoAdvance = false;
                                }
                                else {
                                    Log.d("WebAccessService", "シャッフル再生");
                                    // Any index may be chosen, including the one just played; the
                                    // playlist must be non-empty, because nextInt rejects a bound
                                    // of 0.
                                    int randomIndex = new Random().nextInt(playerManager.playlist.size());
                                    playerManager.currentIndex = randomIndex;
                                    playerManager.playIndex(playerManager.currentIndex);
                                }
                                break;
                            default:
                                if (playerManager.autoAdvance) {
                                    playerManager.playIndex(playerManager.currentIndex);
                                    playerManager.autoAdvance = false;
                                }
                                break;
                        }
                    }
                    // Posted on every run of this kind, even when nothing was played.
                    completionHandler.post(new androidx.activity.MoreActionsRunnable(10, playerManager));
                    return;
                case 4:
                    LoginManager loginManager = (LoginManager)payload;
                    Activity activity = (Activity)extra;

                    // Acts as a null check on loginManager, which is not otherwise used.
                    loginManager.getClass();
                    // Any exception from building or showing the dialog is printed and swallowed,
                    // so this branch never throws out of run.
                    try {
                        String ok = activity.getString(R.string.ok);
                        String loginFail = activity.getString(R.string.login_msg_fail);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
                        builder.setMessage(loginFail);
                        builder.setPositiveButton(ok, new NoOpDialogListener(6));
                        // Cancelable, so the back key closes the dialog as well as the OK button.
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:
                    Context localContext = (Context)payload;
                    // The array is an out-parameter: slot 0 tells the caller whether an ESSID has
                    // appeared since the last check.
                    Boolean[] localFlagArray = (Boolean[])extra;

                    boolean newlyConnected;
                    Log.d("WebAccessApplication", "wifi_status mWifistatus:" + WebAccessApplication.ready);
                    String connectivityStatus = MobileUtil.getEssId(localContext);
                    // With no ESSID, both the result slot and the static ready flag are cleared.
                    if (connectivityStatus.equals("")) {
                        localFlagArray[0] = Boolean.FALSE;
                        WebAccessApplication.ready = false;
                    }
                    else {
                        // Slot 0 is true only on a change from not ready to ready: if ready is
                        // false and an ESSID is present, this run reports true and sets ready, and
                        // the next run with an ESSID reports false.
                        if (!WebAccessApplication.ready) {
                            newlyConnected = true;
                        } else {
                            newlyConnected = false;
                        }
                        localFlagArray[0] = newlyConnected;
                        WebAccessApplication.ready = true;
                    }
                    Log.d("WebAccessApplication", "wifi_status mWifistatus:" + WebAccessApplication.ready);
            }
        }
    }
