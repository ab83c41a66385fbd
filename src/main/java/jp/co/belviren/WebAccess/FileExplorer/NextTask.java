/*
 * Skips to the next track off the UI thread. doInBackground pauses the service and asks it to play
 * the next track, recording whether playback began. onPostExecute then reports any failure,
 * redraws the player and releases its busy flag.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.Toast;

import jp.co.belviren.WebAccess.R;

import nas.protocol.ProgressTask;

public final class NextTask extends ProgressTask {
    public boolean started;

    public final NextClickListener listener;

    @Override@SuppressLint("WrongThread")
    public final Object doInBackground(Object[] params) {
        listener.player.service.pauseMusicPlay();
        // Holds the service's result so the UI-thread step can decide whether to stop playback and
        // warn.
        started = listener.player.service.playNextMusic();
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        Log.d("WebAccessMusicPlayer", "Next onPostExecute");
        try {
            finishTask(0);
            // When the next track fails to start, playback is stopped and a long toast shows the
            // play-error text.
            if (!started) {
                listener.player.service.stopMusicPlay();
                Log.d("WebAccessMusicPlayer", " Nextボタンタップ時処理 エラー時に再生を停止");
                Toast.makeText(
                        listener.player,
                        listener.player.getString(R.string.music_play_error),
                        Toast.LENGTH_LONG).show();

            }
            listener.player.refresh();

            listener.player.updatePlayPauseVisibility();
        } catch (IllegalStateException e) {
            Log.w("WebAccessMusicPlayer", "Next : IllegalStateException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.w("WebAccessMusicPlayer", "Next : IllegalArgumentException");
            e.printStackTrace();
        }
        // Cleared outside the try, so a caught exception still frees all four control buttons for
        // new taps.
        listener.player.busy = false;
    }

    /**
     * コンストラクタ
     *
     * @param player 音楽プレイヤー
     */
    public NextTask(NextClickListener listener, WebAccessMusicPlayer player) {
        super(player, false);
        this.listener = listener;
    }
}
