package app.ui3;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final WebAccessService service;

    public AudioFocusListener(WebAccessService webAccessService) {
        this.service = webAccessService;
    }

    /**
     * Codes follow AudioManager: -2 is a transient loss, -1 a permanent loss and 1 a gain. Other
     * codes, such as ducking, are ignored.
     */
    public void onAudioFocusChange(int i) {
        int i2 = WebAccessService.REPEAT_OFF;
        WebAccessService webAccessService = this.service;
        webAccessService.getClass();
        if (i != -2) {
            if (i != -1) {
                if (i == 1) {
                    Log.v("WebAccessService", "focus: AUDIOFOCUS_GAIN");
                    // Playback resumes only if a transient loss paused it. A permanent loss never
                    // sets this flag.
                    if (webAccessService.playbackStopped) {
                        webAccessService.playbackStopped = false;
                        webAccessService.resumeMusicPlay();
                        WebAccessMusicPlayer webAccessMusicPlayer = webAccessService.musicPlayerUi;
                        if (webAccessMusicPlayer != null) {
                            webAccessMusicPlayer.updatePlayPauseVisibility();
                        }
                    }
                }
            } else {
                Log.v("WebAccessService", "focus: AUDIOFOCUS_LOSS");
                webAccessService.stopMusicPlay();
                WebAccessMusicPlayer webAccessMusicPlayer2 = webAccessService.musicPlayerUi;
                if (webAccessMusicPlayer2 != null) {
                    webAccessMusicPlayer2.updatePlayPauseVisibility();
                }
            }
        } else {
            Log.v("WebAccessService", "focus: AUDIOFOCUS_LOSS_TRANSIENT");
            MediaPlayer mediaPlayer = webAccessService.mediaPlayer;
            // The flag is set only if something was playing, so a later gain does not start music
            // the user had already paused.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                webAccessService.playbackStopped = true;
            }
            webAccessService.pauseMusicPlay();
            WebAccessMusicPlayer webAccessMusicPlayer3 = webAccessService.musicPlayerUi;
            if (webAccessMusicPlayer3 != null) {
                webAccessMusicPlayer3.updatePlayPauseVisibility();
            }
        }
    }
}
