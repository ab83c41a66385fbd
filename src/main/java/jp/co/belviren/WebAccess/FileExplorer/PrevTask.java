/*
 * Goes back a track off the UI thread by setting the service's index, playing and autoAdvance
 * fields directly. On the UI thread it then stops playback and warns on failure, redraws the
 * player and frees its busy flag.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

import jp.co.belviren.WebAccess.R;

import nas.protocol.ProgressTask;

public final class PrevTask extends ProgressTask {
    public boolean started;

    public final PrevClickListener listener;

    @Override@SuppressLint("WrongThread")
    public final Object doInBackground(Object[] params) {
        listener.player.service.pauseMusicPlay();
        WebAccessService service = listener.player.service;
        // Repeat mode 4, which the player shows with the shuffle icon, starts a random track
        // instead, e.g. an index from 0 to 4 for five tracks.
        if (service.repeatMode == 4) {
            Log.d("WebAccessService", "シャッフル再生");
            Random random = new Random();
            service.currentIndex = random.nextInt(service.playlist.size());
            service.playing = service.playIndex(service.currentIndex);
            service.autoAdvance = true;
        } else {
            Log.d("WebAccessService", "prevMusicPlay");
            // getCurrentPosition is in milliseconds: less than two seconds into a track steps back
            // one, otherwise the same index is replayed from its start.
            if (service.mediaPlayer.getCurrentPosition() < 2000) {
                service.currentIndex--;
                // 先頭以下は再生不可なので、末尾の曲に戻す
                if (service.currentIndex < 0) {
                    // E.g. at index 0 with five tracks, the decrement gives -1 and this wraps it
                    // to 4.
                    service.currentIndex = service.playlist.size() - 1;
                }
            }
            Log.d("WebAccessService", "[prevMusicPlay] mCurrentPlayIndex=" + service.currentIndex);
            service.playing = service.playIndex(service.currentIndex);
            // autoAdvance is set for modes 2 and 3, shown with the loop-all and loop-one icons,
            // and cleared for every other mode.
            if (service.repeatMode == 2
                    || service.repeatMode == 3)
                service.autoAdvance = true;
            else
                service.autoAdvance = false;
        }
        started = service.playing;
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        try {
            finishTask(0);
            if (!started) {
                listener.player.service.stopMusicPlay();
                Toast.makeText(
                        listener.player,
                        listener.player.getString(R.string.music_play_error),
                        Toast.LENGTH_LONG).show();

            }
            listener.player.refresh();
            listener.player.updatePlayPauseVisibility();
        } catch (IllegalStateException e) {
            Log.w("WebAccessMusicPlayer", "Prev : IllegalStateException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.w("WebAccessMusicPlayer", "Prev : IllegalArgumentException");
            e.printStackTrace();
        }
        listener.player.busy = false;
    }

    /**
     * コンストラクタ
     *
     * @param player 音楽プレイヤー
     */
    public PrevTask(PrevClickListener listener, WebAccessMusicPlayer player) {
        super(player, false);
        this.listener = listener;
    }
}
