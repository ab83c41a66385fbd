/*
 * Tests music playback from the NAS file list through to the player activity. FileListScreen
 * drives the list UI and is closed after each test. setUp places two mp3 files in share/music and
 * gives every media source a one-second MediaInfo, so the shadow player can prepare any URL. Tests
 * choose the menu's play item on a folder. They then check the playlist, currentIndex and
 * MediaPlayer data source of the service held in WebAccessApplication, and finally the player
 * activity opened from the music notification.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.ui3.FileViewState;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;
import testsupport.NasStandInRule;

/** Music of a NAS folder: the file list's play menu starts it, the player screen goes on to the next track. */
@RunWith(RobolectricTestRunner.class)
public class WebAccessMusicPlayerTest {
    @Rule
    public NasStandInRule standIn = new NasStandInRule();

    private FileListScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new FileListScreen(standIn);
        standIn.write("share/music/a.mp3", "first track");
        standIn.write("share/music/b.mp3", "second track");
        // every shared URL plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Lets the screen helper release what it opened, so that each test starts from a new
        // screen.
        screen.close();
    }

    /** The player is on the shared URL of the named track of the playlist. */
    static boolean plays(WebAccessService service, String name) {
        // True only when the playlist entry at currentIndex has the given name and the shadow
        // player's data source equals that entry's URL, both compared in DataSource form.
        FileViewState track = service.playlist.get(service.currentIndex);
        return track.item.getName().equals(name)
                && shadowOf(service.mediaPlayer).getDataSource().equals(DataSource.toDataSource(track.url));
    }

    @Test
    public void aSmallWavPlaysAtOnceAndOneAboveTheLimitAsksFirst() throws Exception {
        // Playback started from the file list is checked on the service instance that
        // WebAccessApplication holds.
        WebAccessService service = WebAccessApplication.webAccessService;
        Application app = RuntimeEnvironment.getApplication();
        // big.wav is set to exactly this many bytes, while a.wav in the small folder is 4096
        // bytes.
        int limit = app.getResources().getInteger(R.integer.music_size_limit);
        standIn.write("share/small/a.wav", "x".repeat(4096));
        try (RandomAccessFile big = new RandomAccessFile(new File(standIn.folder, "share/music/big.wav"), "rw")) {
            big.setLength(limit);
        }
        screen.openNas();
        screen.open("share");
        screen.open("small");
        // The small folder holds only a.wav, and its play request starts playback without any
        // dialog.
        screen.menu(R.id.menu_music_play);
        waitFor(() -> service.isMusicPlaying());
        assertTrue(plays(service, "a.wav"));

        screen.back();
        screen.open("music");
        // Counting the shown dialogs first lets the assertion below prove that exactly one new
        // dialog appeared for this play request.
        int shown = ShadowDialog.getShownDialogs().size();
        screen.menu(R.id.menu_music_play);
        AlertDialog ask = FileListScreen.latestAlert();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The new dialog's message must be the music_play_alert text, meaning the music folder
        // asks before it plays.
        assertEquals(app.getString(R.string.music_play_alert),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void playMenuStartsTheFirstTrackAndNextMovesToTheSecond() throws Exception {
        WebAccessService service = WebAccessApplication.webAccessService;
        screen.openNas();
        screen.open("share");
        screen.open("music");
        screen.menu(R.id.menu_music_play);
        // Both mp3 files of the folder make up the playlist, and playback starts at index 0.
        waitFor(() -> service.isMusicPlaying() && service.playlist.size() == 2);
        assertEquals(0, service.currentIndex);
        assertTrue(plays(service, "a.mp3"));

        // The music notification opens the player.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's saved content intent is used to build the player, as tapping the
        // notification would.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        Application app = RuntimeEnvironment.getApplication();
        // The player binds to the service; mapping the intent to service.binder gives it the
        // playlist started above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebAccessService.class),
                new ComponentName(app, WebAccessService.class), service.binder);
        WebAccessMusicPlayer player = Robolectric.buildActivity(WebAccessMusicPlayer.class, intent).setup().get();
        FileListScreen.idle();
        // Both tracks are listed, and because music is playing the pause button is visible.
        assertEquals(2, player.musicListView.getAdapter().getCount());
        assertEquals(View.VISIBLE, player.pauseButton.getVisibility());

        player.nextButton.performClick();
        // busy is polled because the move to the next track finishes off the main thread; the
        // adapter's playingPosition then follows currentIndex to 1.
        waitFor(() -> !player.busy && service.currentIndex == 1 && service.isMusicPlaying());
        assertTrue(plays(service, "b.mp3"));
        assertEquals(1, player.adapter.playingPosition);
    }
}
