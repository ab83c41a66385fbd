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

    public boolean onError(MediaPlayer mediaPlayer, int i, int extra) {
        WebAccessService webAccessService = this.service;
        Log.w("WebAccessService", "Music Play onError : index = " + webAccessService.currentIndex);
        Log.w("WebAccessService", "what = " + i);
        Log.w("WebAccessService", "extra = " + extra);
        WebAccessMusicPlayer webAccessMusicPlayer = webAccessService.musicPlayerUi;
        if (webAccessMusicPlayer != null) {
            webAccessMusicPlayer.refresh();
        }
        // An unknown error (what 1) whose extra is malformed, I/O, unsupported, system or timed
        // out stops playback and resets to the first track. Any other error sets autoAdvance
        // instead.
        if (!((i == 1) & ((((extra == -1007) || (extra == -1004)) || (extra == -1010)) | (extra == Integer.MIN_VALUE) | (extra == -110)))) {
            webAccessService.autoAdvance = true;
        } else {
            webAccessService.stopMusicAndCancelNotification();
            webAccessService.currentIndex = 0;
            WebAccessMusicPlayer webAccessMusicPlayer2 = webAccessService.musicPlayerUi;
            if (webAccessMusicPlayer2 != null) {
                webAccessMusicPlayer2.adapter.scrollEnabled = false;
            }
        }
        // Returning false makes MediaPlayer call its completion listener as well.
        return false;
    }
}
