/*
 * Error callback for the service's MediaPlayer. It logs the codes, refreshes the attached player
 * UI, and then either stops playback or sets the service's autoAdvance flag.
 */
package app.ui3;

import android.media.MediaPlayer;
import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

public final class MusicErrorListener implements MediaPlayer.OnErrorListener {
    public final WebAccessService service;

    public MusicErrorListener(WebAccessService webAccessService) {
        this.service = webAccessService;
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.w("WebAccessService", "Music Play onError : index = " + service.currentIndex);
        Log.w("WebAccessService", "what = " + what);
        Log.w("WebAccessService", "extra = " + extra);
        WebAccessMusicPlayer webAccessMusicPlayer = service.musicPlayerUi;
        if (webAccessMusicPlayer != null) {
            webAccessMusicPlayer.refresh();
        }
        // Playback stops only when what is MEDIA_ERROR_UNKNOWN and extra is malformed, IO,
        // unsupported, system or timed out; the index then resets to 0 and list scrolling is
        // disabled. Any other pair, for example what = MEDIA_ERROR_SERVER_DIED, sets autoAdvance
        // instead.
        if (!((what == MediaPlayer.MEDIA_ERROR_UNKNOWN) & ((((extra == MediaPlayer.MEDIA_ERROR_MALFORMED) || (extra == MediaPlayer.MEDIA_ERROR_IO)) || (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED)) | (extra == MediaPlayer.MEDIA_ERROR_SYSTEM) | (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)))) {
            service.autoAdvance = true;
        } else {
            service.stopMusicAndCancelNotification();
            service.currentIndex = 0;
            WebAccessMusicPlayer webAccessMusicPlayer2 = service.musicPlayerUi;
            if (webAccessMusicPlayer2 != null) {
                webAccessMusicPlayer2.adapter.scrollEnabled = false;
            }
        }
        // Returning false tells MediaPlayer the error was not handled, so it then calls the
        // OnCompletionListener if one is set.
        return false;
    }
}
