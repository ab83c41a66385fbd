/*
 * Pauses playback off the UI thread, then on the UI thread shows the play button, hides the pause
 * button and clears the player's busy flag.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import nas.protocol.ProgressTask;

public final class PauseTask extends ProgressTask {
    public final PauseClickListener listener;

    @Override
    @SuppressLint("WrongThread")
    public final Object doInBackground(Object[] params) {
        listener.player.service.pauseMusicPlay();
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        try {
            finishTask(0);
            // Unlike PlayTask, the buttons are set directly here, without asking the service
            // whether music is playing.
            listener.player.playButton.setVisibility(View.VISIBLE);
            listener.player.pauseButton.setVisibility(View.INVISIBLE);
        } catch (IllegalStateException e) {
            Log.w("WebAccessMusicPlayer", "Pause : IllegalStateException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.w("WebAccessMusicPlayer", "Pause : IllegalArgumentException");
            e.printStackTrace();
        }
        // Reset after the try, so a caught exception cannot leave every control button ignoring
        // taps.
        listener.player.busy = false;
    }

    /**
     * コンストラクタ
     *
     * @param player 音楽プレイヤー
     */
    public PauseTask(PauseClickListener listener, WebAccessMusicPlayer player) {
        super(player, false);
        this.listener = listener;
    }
}
