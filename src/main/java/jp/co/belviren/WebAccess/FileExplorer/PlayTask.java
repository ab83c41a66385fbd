/*
 * Resumes playback off the UI thread, then on the UI thread redraws the play and pause buttons
 * from the service's playing state and clears the player's busy flag.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.annotation.SuppressLint;
import android.util.Log;

import nas.protocol.ProgressTask;

public final class PlayTask extends ProgressTask {
    public final PlayClickListener listener;

    @Override@SuppressLint("WrongThread")
    public final Object doInBackground(Object[] params) {
        listener.player.service.resumeMusicPlay();
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        try {
            finishTask(0);
            // Reads the service's playing state rather than assuming the resume took effect.
            listener.player.updatePlayPauseVisibility();
        } catch (IllegalStateException e) {
            Log.w("WebAccessMusicPlayer", "Play : IllegalStateException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.w("WebAccessMusicPlayer", "Play : IllegalArgumentException");
            e.printStackTrace();
        }
        // Cleared outside the try, so caught exceptions still release the controls.
        listener.player.busy = false;
    }

    /**
     * コンストラクタ
     *
     * @param player 音楽プレイヤー
     */
    public PlayTask(PlayClickListener listener, WebAccessMusicPlayer player) {
        super(player, false);
        this.listener = listener;
    }
}
