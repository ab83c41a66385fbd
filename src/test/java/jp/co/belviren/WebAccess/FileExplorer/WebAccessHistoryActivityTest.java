/*
 * Tests the transfer history screen against the NAS served by NasStandInRule and a
 * WebAccessService built by Robolectric. setUp logs a session in and hands the service's binder to
 * the application, so the activity binds to the same service instance the tests inspect. Each test
 * queues a download on the service and opens the activity. It finds the list fragment among the
 * service's listeners, then taps a row and confirms the dialog. Results are read from the
 * service's finishedQueue and from the row's detail text. Polling with waitFor is needed because
 * transfers end on other threads, while list updates only run when the main looper is idled.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.file.NasFileInfo;
import app.ui3.Refresher;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nas.protocol.NasCommand;
import testsupport.NasStandInRule;

/** The transfer history screen: a running download is cancelled, a failed one is downloaded again. */
@RunWith(RobolectricTestRunner.class)
public class WebAccessHistoryActivityTest {
    /**
     * Supplies the logged-in NAS, the folder whose files the NAS serves, and the server whose
     * downloads can be slowed.
     */
    @Rule
    public NasStandInRule standIn = new NasStandInRule();
    /**
     * Local download target; JUnit creates a fresh folder for each test and removes it afterwards.
     */
    @Rule
    public TemporaryFolder local = new TemporaryFolder();

    Nas nas;
    WebAccessService service;
    File dir;

    @Before
    public void setUp() throws Exception {
        nas = standIn.nas();
        // NasCommand keeps the session in static fields, so they are pointed at this test's NAS,
        // with an empty cookie, before the login below.
        NasCommand.nas = nas;
        NasCommand.cookie = "";
        // Both the redirect check and the login must answer HTTP 200, or setup fails before any
        // service is created.
        assertEquals(200, nas.getRedirectStatus());
        assertEquals(200, nas.getProtocol().login(NasStandInRule.USER, NasStandInRule.PASSWORD).code);
        service = Robolectric.setupService(WebAccessService.class);
        Application app = RuntimeEnvironment.getApplication();
        // Without this mapping the activity's bindService would not connect; with it, the activity
        // gets service.binder and sees this service's queues and listeners.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebAccessService.class),
                new ComponentName(app, WebAccessService.class), service.binder);
        dir = local.newFolder("Download");
    }

    /**
     * Polls up to 200 times, 30 ms apart (about 6 seconds), idling the main looper each round so
     * posted callbacks run; the final assertTrue fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static NasFileInfo remote(String path, long size) {
        // The name is the path's last segment, e.g. "/share/big.bin" gives "big.bin"; size is
        // passed through unchanged.
        return new NasFileInfo(new File(path).getName(), path, Boolean.FALSE, Boolean.TRUE, size, 0, 0, 0);
    }

    /** Opens the history screen and returns its list of transfers (the first tab). */
    HistoryListFragment openHistory() throws InterruptedException {
        // setup() runs create, start and resume, but the fragment is not found among the listeners
        // at once, hence the wait.
        Robolectric.buildActivity(WebAccessHistoryActivity.class).setup();
        waitFor(() -> manualList() != null);
        return manualList();
    }

    HistoryListFragment manualList() {
        // Returns the first registered HistoryListFragment, or null while none has registered yet.
        for (Refresher listener : service.listeners) {
            if (listener instanceof HistoryListFragment) {
                return (HistoryListFragment) listener;
            }
        }
        return null;
    }

    /** The second line of a row: "Download: <state>, <size>". */
    static String detail(HistoryListFragment list, int position) {
        // Passing a null convertView makes the adapter build a fresh row, so the text reflects its
        // current data.
        return ((TextView) list.adapter.getView(position, null, list.listView).findViewWithTag("size")).getText()
                .toString();
    }

    static void tapAndConfirm(HistoryListFragment list, int position) {
        // Idles once so the confirmation dialog shows, then presses its positive button and idles
        // again so the click handler runs.
        list.listView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRunningDownloadIsCancelledFromTheHistory() throws Exception {
        File big = new File(standIn.folder, "share/big.bin");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 16L << 20 is 16,777,216 bytes; together with the slowed server, this keeps the
            // download running when its row is tapped.
            out.setLength(16L << 20);
        }
        standIn.server.slowDownloads(200);
        HistoryListFragment list = openHistory();
        assertEquals(0, list.listView.getAdapter().getCount());

        service.download(nas, remote("/share/big.bin", big.length()), dir.getPath(), "big.bin", big.length());
        // Waits until bytes have reached the local file and the row exists, so the tap lands on a
        // transfer still in progress.
        waitFor(() -> new File(dir, "big.bin").length() > 0 && list.listView.getAdapter().getCount() == 1);
        assertTrue(detail(list, 0), detail(list, 0).contains(list.getString(R.string.doing)));
        tapAndConfirm(list, 0);

        waitFor(() -> service.finishedQueue.size() == 1);
        // A cancelled transfer moves to finishedQueue with state -2, and its partial local file is
        // removed.
        assertEquals(-2, service.finishedQueue.get(0).state);
        assertFalse(new File(dir, "big.bin").exists());
        // The row's text changes after the queue does, so it is polled rather than asserted at
        // once.
        waitFor(() -> detail(list, 0).contains(list.getString(R.string.cancel)));
    }

    @Test
    public void aFailedDownloadIsDownloadedAgainFromTheHistory() throws Exception {
        // later.txt does not exist on the NAS yet, so this download is expected to end with state
        // -1.
        service.download(nas, remote("/share/later.txt", 5), dir.getPath(), "later.txt", 5);
        waitFor(() -> service.finishedQueue.size() == 1);
        assertEquals(-1, service.finishedQueue.get(0).state);

        HistoryListFragment list = openHistory();
        assertTrue(detail(list, 0).contains(list.getString(R.string.error)));
        // The file now exists on the NAS, so confirming the failed row downloads it again.
        standIn.write("share/later.txt", "hello");
        tapAndConfirm(list, 0);

        // finishedQueue still holds a single entry, now with state 2, so the retry takes the
        // failed entry's place rather than adding a second one.
        waitFor(() -> service.finishedQueue.size() == 1 && service.finishedQueue.get(0).state == 2);
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "later.txt").toPath()),
                StandardCharsets.UTF_8));
        waitFor(() -> detail(list, 0).contains(list.getString(R.string.gone)));
    }
}
