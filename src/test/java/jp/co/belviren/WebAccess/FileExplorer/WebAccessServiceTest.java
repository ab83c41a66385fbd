/*
 * Tests WebAccessService on its own, without any activity. Downloads and an upload run against the
 * NasStandInRule NAS and are checked by file contents and by the states left in finishedQueue.
 * Playback runs on Robolectric's shadow MediaPlayer with URLs that need no server. login points
 * NasCommand's static session fields at the rule's NAS and signs in; each transfer test calls it
 * before creating its service. The file's own waitFor polls at 50 ms steps and idles the main
 * looper, because transfers and track changes complete on other threads.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.model.file.NasFileInfo;
import app.ui3.FileViewState;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nas.protocol.NasCommand;
import testsupport.NasStandInRule;

/** The service's transfer queue against the stand-in NAS, and its music player. */
@RunWith(RobolectricTestRunner.class)
public class WebAccessServiceTest {
    @Rule
    public NasStandInRule standIn = new NasStandInRule();
    @Rule
    public TemporaryFolder local = new TemporaryFolder();

    /** A logged-in session on the stand-in, as the file list leaves it. */
    Nas login() {
        // NasCommand keeps the session in static fields, so they are set to this NAS with an empty
        // cookie, and both the redirect check and the login must return 200.
        Nas nas = standIn.nas();
        NasCommand.nas = nas;
        NasCommand.cookie = "";
        assertEquals(200, nas.getRedirectStatus());
        assertEquals(200, nas.getProtocol().login(NasStandInRule.USER, NasStandInRule.PASSWORD).code);
        return nas;
    }

    static NasFileInfo remote(String path, boolean directory, long size) {
        // The name is the path's last segment, e.g. "/share/docs" gives "docs"; directory and size
        // are passed through unchanged.
        return new NasFileInfo(new File(path).getName(), path, directory, Boolean.TRUE, size, 0, 0, 0);
    }

    static String text(File file) throws Exception {
        // Reads the whole file and decodes it as UTF-8, so it can be compared with the strings
        // written to the NAS.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void queuedDownloadsLandOnThePhoneAndStayInTheHistory() throws Exception {
        standIn.write("share/docs/a.txt", "hello");
        standIn.write("share/docs/b.txt", "world!");
        Nas nas = login();
        WebAccessService service = Robolectric.setupService(WebAccessService.class);
        File dir = local.newFolder("Download");

        service.download(nas, remote("/share/docs/a.txt", false, 5), dir.getPath(), "a.txt", 5);
        // The second file is saved under the given local name "b (1).txt", and the assertion below
        // proves the saved name comes from this argument, not from the remote name.
        service.download(nas, remote("/share/docs/b.txt", false, 6), dir.getPath(), "b (1).txt", 6);
        waitFor(() -> service.finishedQueue.size() == 2);

        assertEquals("hello", text(new File(dir, "a.txt")));
        assertEquals("world!", text(new File(dir, "b (1).txt")));
        // Finished transfers stay listed: getTransferList still reports both once they are in
        // finishedQueue.
        assertEquals(2, service.getTransferList().size());
        for (WebAccessService.TransferItem item : service.finishedQueue) {
            assertEquals(2, item.state);
        }
    }

    @Test
    public void anUploadLandsInTheNasFolderUnderItsName() throws Exception {
        standIn.write("share/docs/a.txt", "hello");
        Nas nas = login();
        WebAccessService service = Robolectric.setupService(WebAccessService.class);
        File file = local.newFile("photo.jpg");
        Files.write(file.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));

        // The target is the directory entry /share/docs, and the file lands there as "photo
        // (1).jpg", not as the local "photo.jpg"; the int cast holds the 10-byte length.
        service.uploadFile(nas, remote("/share/docs", true, 0), file.getPath(), "photo (1).jpg", (int) file.length());
        waitFor(() -> service.finishedQueue.size() == 1);

        assertEquals(2, service.finishedQueue.get(0).state);
        assertEquals("jpeg bytes", text(new File(standIn.folder, "share/docs/photo (1).jpg")));
    }

    @Test
    public void aDownloadCancelledMidwayEndsCancelledAndLeavesNoFile() throws Exception {
        File big = new File(standIn.folder, "share/big.bin");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 4L << 20 is 4,194,304 bytes; with the slowed server the download is still running
            // when it is cancelled.
            out.setLength(4L << 20);
        }
        standIn.server.slowDownloads(50);
        Nas nas = login();
        WebAccessService service = Robolectric.setupService(WebAccessService.class);
        File dir = local.newFolder("Download");
        File target = new File(dir, "big.bin");

        service.download(nas, remote("/share/big.bin", false, big.length()), dir.getPath(), "big.bin", big.length());
        waitFor(() -> target.length() > 0);
        // Once bytes have arrived, the current transfer is expected to have state 1.
        assertEquals(1, service.currentTransfer.state);
        // Cancels through the transfer task directly, with no history screen involved; the test
        // then expects state -2 and no partial file.
        service.transferTask.cancelTransfer(false);
        waitFor(() -> service.finishedQueue.size() == 1);

        assertEquals(-2, service.finishedQueue.get(0).state);
        assertFalse(target.exists());
    }

    static FileViewState track(String name) {
        // Uses the reserved .invalid domain, so the URL is only a key for the shadow player, which
        // is given a 1000 ms MediaInfo for it before the service plays it.
        String url = "http://nas.invalid/share/" + name;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FileViewState state = new FileViewState();
        state.item = new NasFileInfo(name, "/share/" + name, Boolean.FALSE, Boolean.TRUE);
        state.url = url;
        state.shared = true;
        return state;
    }

    static boolean plays(MediaPlayer player, String name) {
        // Compares in DataSource form, the form in which the shadow player records its source.
        return shadowOf(player).getDataSource().equals(DataSource.toDataSource("http://nas.invalid/share/" + name));
    }

    /** Waits for the completion thread that picks the next track. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds, idling the main looper each round; the
        // final assertTrue fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playlistPlaysFirstTrackAndMovesOnAtCompletion() throws Exception {
        WebAccessService service = Robolectric.setupService(WebAccessService.class);
        ArrayList<FileViewState> list = new ArrayList<>();
        list.add(track("a.mp3"));
        list.add(track("b.mp3"));

        // startPlay returns true for a valid index; the idle lets the shadow player's preparation
        // callbacks run before playback is checked.
        assertTrue(service.startPlay(list, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isMusicPlaying());
        assertEquals("a.mp3", service.musicTitle);
        assertTrue(plays(service.mediaPlayer, "a.mp3"));
        // The notification names the track and opens the player.
        android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("a.mp3", shadowOf(notification).getContentTitle().toString());
        assertEquals(WebAccessMusicPlayer.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Advancing the looper clock by 1100 ms passes the 1000 ms duration, so a.mp3 completes
        // and the service moves on to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> service.currentIndex == 1 && service.isMusicPlaying());
        assertTrue(plays(service.mediaPlayer, "b.mp3"));

        // The list is played once: after the last track the music stops at the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // isPlaying() turning false marks a full stop, unlike the pause in the next test, where
        // isPlaying() stays true.
        waitFor(() -> !service.isPlaying() && service.currentIndex == 0);
        assertFalse(service.isMusicPlaying());
    }

    @Test
    public void losingAudioFocusOrHeadphonesPausesTheMusic() throws Exception {
        WebAccessService service = Robolectric.setupService(WebAccessService.class);
        ArrayList<FileViewState> list = new ArrayList<>();
        list.add(track("c.mp3"));
        service.startPlay(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isMusicPlaying());

        // The focus listener is called directly and acts at once: a transient loss pauses the
        // music and a later gain resumes it, with no looper idle needed.
        service.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isMusicPlaying());
        service.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isMusicPlaying());

        // A real broadcast is sent, and the idle lets the service's receiver run; the music
        // pauses, but isPlaying() stays true, so the service is paused rather than stopped.
        service.sendBroadcast(new android.content.Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isMusicPlaying());
        assertTrue(service.isPlaying());
    }
}
