/*
 * Reacts to audio focus changes for the music player held by WebAccessService. A transient loss
 * pauses and remembers whether music was playing, a later gain resumes only in that case, and a
 * permanent loss stops playback. After each handled change, the attached player UI, if any,
 * refreshes its play/pause button. Other focus codes, such as ducking, fall through without
 * action.
 */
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

    public void onAudioFocusChange(int focusChange) {
        WebAccessService webAccessService = this.service;
        // getClass() throws NullPointerException here if the service reference is null, before any
        // branch runs.
        webAccessService.getClass();
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    Log.v("WebAccessService", "focus: AUDIOFOCUS_GAIN");
                    // The transient-loss branch below sets this flag when music was playing.
                    // Clearing it before resuming stops a second gain from resuming again.
                    if (webAccessService.playbackStopped) {
                        webAccessService.playbackStopped = false;
                        webAccessService.resumeMusicPlay();
                        WebAccessMusicPlayer musicPlayer = webAccessService.musicPlayerUi;
                        if (musicPlayer != null) {
                            musicPlayer.updatePlayPauseVisibility();
                        }
                    }
                }
            } else {
                Log.v("WebAccessService", "focus: AUDIOFOCUS_LOSS");
                webAccessService.stopMusicPlay();
                WebAccessMusicPlayer musicPlayer = webAccessService.musicPlayerUi;
                if (musicPlayer != null) {
                    musicPlayer.updatePlayPauseVisibility();
                }
            }
        } else {
            Log.v("WebAccessService", "focus: AUDIOFOCUS_LOSS_TRANSIENT");
            MediaPlayer mediaPlayer = webAccessService.mediaPlayer;
            // isPlaying() is checked before pauseMusicPlay() is called, so the flag reflects the
            // state at the moment focus was lost. A null or idle player leaves the flag unchanged.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                webAccessService.playbackStopped = true;
            }
            webAccessService.pauseMusicPlay();
            WebAccessMusicPlayer musicPlayer = webAccessService.musicPlayerUi;
            if (musicPlayer != null) {
                musicPlayer.updatePlayPauseVisibility();
            }
        }
    }
}
