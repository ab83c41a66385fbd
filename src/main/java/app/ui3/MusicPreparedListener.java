package app.ui3;

import android.media.MediaPlayer;
import android.util.Log;

import app.compat.EnumNames;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

/**
 * Called when the player has prepared a track. The track is started only if playing is still set.
 */
public final class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
    public final WebAccessService service;

    public MusicPreparedListener(WebAccessService webAccessService) {
        this.service = webAccessService;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        StringBuilder sb = new StringBuilder("Music Play Prepared : index = ");
        WebAccessService webAccessService = this.service;
        EnumNames.logAppendInt(sb, webAccessService.currentIndex, "WebAccessService");
        boolean z = webAccessService.playing;
        MediaPlayer mediaPlayer2 = webAccessService.mediaPlayer;
        WebAccessService.MusicNoisyReceiver musicNoisyReceiver = webAccessService.noisyReceiver;
        if (z) {
            // Without audio focus the track stays prepared but is not started.
            if (webAccessService.requestAudioFocus()) {
                WebAccessMusicPlayer webAccessMusicPlayer = webAccessService.musicPlayerUi;
                if (webAccessMusicPlayer != null) {
                    webAccessMusicPlayer.adapter.scrollEnabled = true;
                }
                // currentIndex must be a valid playlist index at this point.
                webAccessService.musicTitle = webAccessService.playlist.get(webAccessService.currentIndex).item.getName();
                // The flag prevents the noisy receiver from being registered twice.
                if (!webAccessService.receiverRegistered) {
                    webAccessService.receiverRegistered = true;
                    Log.v("WebAccessService", "registerReceiver");
                    webAccessService.registerReceiver(musicNoisyReceiver, webAccessService.noisyFilter);
                }
                Log.d("WebAccessService", "MusicPlayer start");
                mediaPlayer2.start();
                try {
                    // Two 100 ms pauses, one after start and one after the UI refresh, each block
                    // the callback thread. An interrupt is only logged.
                    Thread.sleep(100L);
                } catch (InterruptedException interruptedException) {
                    Log.w("WebAccessService", "Thread.sleep() InterruptedException");
                    interruptedException.printStackTrace();
                }
                Log.d("WebAccessService", "state = " + mediaPlayer2.isPlaying());
                WebAccessMusicPlayer webAccessMusicPlayer2 = webAccessService.musicPlayerUi;
                if (webAccessMusicPlayer2 != null) {
                    webAccessMusicPlayer2.refresh();
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException interruptedException) {
                    Log.w("WebAccessService", "Thread.sleep() InterruptedException");
                    interruptedException.printStackTrace();
                }
                webAccessService.updateMusicNotification(webAccessService.musicTitle);
                return;
            }
            Log.w("WebAccessService", "audio focus can not gain");
            return;
        }
        // Playback was stopped while the track was preparing. The receiver is dropped and the
        // player is stopped and reset instead of started.
        Log.d("WebAccessService", "onPrepared: MusicPlayer is stopped.");
        if (webAccessService.receiverRegistered) {
            webAccessService.receiverRegistered = false;
            try {
                Log.v("WebAccessService", "unregisterReceiver");
                webAccessService.unregisterReceiver(musicNoisyReceiver);
            } catch (IllegalArgumentException unused) {
                Log.e("WebAccessService", "error unregisterReceiver");
            }
        }
        mediaPlayer2.stop();
        mediaPlayer2.reset();
    }
}
