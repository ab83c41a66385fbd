/*
 * Runs when the service's MediaPlayer finishes preparing and decides whether to start it. If the
 * service is marked playing and audio focus is granted, it enables list scrolling and takes the
 * title from the playlist entry at currentIndex. It then registers the noisy receiver once, starts
 * the player, refreshes the UI and updates the notification. If playing is false, it unregisters
 * the receiver and stops and resets the player.
 */
package app.ui3;

import android.media.MediaPlayer;
import android.util.Log;

import app.compat.EnumNames;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

public final class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
    public final WebAccessService service;

    public MusicPreparedListener(WebAccessService webAccessService) {
        this.service = webAccessService;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        StringBuilder sb = new StringBuilder("Music Play Prepared : index = ");
        EnumNames.logAppendInt(sb, service.currentIndex, "WebAccessService");
        MediaPlayer player = service.mediaPlayer;
        WebAccessService.MusicNoisyReceiver musicNoisyReceiver = service.noisyReceiver;
        if (service.playing) {
            // A refused focus request leaves the player prepared but not started and changes
            // nothing else.
            if (service.requestAudioFocus()) {
                WebAccessMusicPlayer webAccessMusicPlayer = service.musicPlayerUi;
                if (webAccessMusicPlayer != null) {
                    webAccessMusicPlayer.adapter.scrollEnabled = true;
                }
                service.musicTitle = service.playlist.get(service.currentIndex).item.getName();
                // receiverRegistered prevents registering the same receiver twice; the flag is set
                // before registerReceiver is called.
                if (!service.receiverRegistered) {
                    service.receiverRegistered = true;
                    Log.v("WebAccessService", "registerReceiver");
                    service.registerReceiver(musicNoisyReceiver, service.noisyFilter);
                }
                Log.d("WebAccessService", "MusicPlayer start");
                player.start();
                // Each 100 ms sleep blocks this callback's thread. The isPlaying() value logged
                // after the first sleep shows whether start() took effect.
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException interruptedException) {
                    Log.w("WebAccessService", "Thread.sleep() InterruptedException");
                    interruptedException.printStackTrace();
                }
                Log.d("WebAccessService", "state = " + player.isPlaying());
                WebAccessMusicPlayer webAccessMusicPlayer2 = service.musicPlayerUi;
                if (webAccessMusicPlayer2 != null) {
                    webAccessMusicPlayer2.refresh();
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException interruptedException) {
                    Log.w("WebAccessService", "Thread.sleep() InterruptedException");
                    interruptedException.printStackTrace();
                }
                service.updateMusicNotification(service.musicTitle);
                return;
            }
            Log.w("WebAccessService", "audio focus can not gain");
            return;
        }
        Log.d("WebAccessService", "onPrepared: MusicPlayer is stopped.");
        // The flag is cleared first, so it stays false even if unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (service.receiverRegistered) {
            service.receiverRegistered = false;
            try {
                Log.v("WebAccessService", "unregisterReceiver");
                service.unregisterReceiver(musicNoisyReceiver);
            } catch (IllegalArgumentException unused) {
                Log.e("WebAccessService", "error unregisterReceiver");
            }
        }
        // stop() then reset() returns the player to the idle state, so it needs a new data source
        // and preparation before it can start again.
        player.stop();
        player.reset();
    }
}
