/*
 * Plays a playlist entry when the user long-presses it in the music player. The press vibrates and
 * skips entries without a URL. Otherwise it runs a task that pauses the service, switches it to
 * that index and plays it in the background. The task's started flag carries the outcome to
 * onPostExecute, which stops playback and shows an error toast on failure, then refreshes the
 * player screen.
 */
package app.ui3;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import app.media.InputHelper;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.R;
import nas.protocol.ProgressTask;

public final class MusicItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final WebAccessMusicPlayer player;

    public MusicItemLongClickListener(WebAccessMusicPlayer webAccessMusicPlayer) {
        this.player = webAccessMusicPlayer;
    }

    final class MusicFileDownloadTask extends ProgressTask {
        /**
         * True only when playIndex succeeded. It is set at the end of doInBackground and read in
         * onPostExecute.
         */
        public boolean started;
        final int position;

        MusicFileDownloadTask(WebAccessMusicPlayer webAccessMusicPlayer, int position) {
            super(webAccessMusicPlayer, false);
            this.position = position;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            MusicItemLongClickListener.this.player.service.pauseMusicPlay();
            WebAccessService webAccessService = MusicItemLongClickListener.this.player.service;
            ArrayList<FileViewState> playlist = webAccessService.playlist;
            boolean playStarted = false;
            if (playlist != null) {
                int size = playlist.size();
                int position = this.position;
                // An index past the end of the service playlist leaves playStarted false, so the
                // user gets the error toast. For example, position 5 in a playlist of 5 entries
                // fails this test.
                if (size > position) {
                    webAccessService.currentIndex = position;
                    playStarted = webAccessService.playIndex(position);
                    webAccessService.playing = playStarted;
                }
            } else {
                // With no service playlist, playback is stopped and started stays false.
                webAccessService.stopMusicPlay();
            }
            this.started = playStarted;
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            try {
                // The two exceptions caught below are logged and printed rather than thrown out of
                // the callback.
                finishTask(0);
                if (!this.started) {
                    MusicItemLongClickListener.this.player.service.stopMusicPlay();
                    Context context = MusicItemLongClickListener.this.player;
                    Toast.makeText(context, context.getString(R.string.music_play_error), Toast.LENGTH_LONG).show();
                }
                MusicItemLongClickListener.this.player.refresh();
                MusicItemLongClickListener.this.player.updatePlayPauseVisibility();
            } catch (IllegalArgumentException e) {
                Log.w("WebAccessMusicPlayer", "IllegalArgumentException");
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.w("WebAccessMusicPlayer", "IllegalStateException");
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        WebAccessMusicPlayer webAccessMusicPlayer = this.player;
        InputHelper.vibrate(webAccessMusicPlayer);
        // Entries whose url is null are ignored. True is returned in every case, so the long press
        // is always consumed.
        if (webAccessMusicPlayer.playlist.get(position).url == null) {
            return true;
        }
        new MusicFileDownloadTask(webAccessMusicPlayer, position).execute(new Void[0]);
        return true;
    }
}
