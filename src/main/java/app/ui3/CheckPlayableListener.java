/*
 * Prepared callback that only logs; it starts no playback and touches no service state.
 */
package app.ui3;

import android.media.MediaPlayer;
import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

public final class CheckPlayableListener implements MediaPlayer.OnPreparedListener {
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("WebAccessService", "checkPlayable Prepared");
    }
}
