/*
 * Robolectric tests of transfers started in the NAS file list, run through FileListScreen and the
 * WebAccessService its constructor creates. setUp points external storage at the grandparent of
 * the app's download folder, mounts it with free space, empties the download folder and writes
 * share/docs/a.txt on the NAS. Downloads and picker uploads go through LocalFileSelect, which pick
 * builds from the recorded intent and answers back to FileViewActivity; a shared content link is
 * uploaded from the send menu instead. Each test waits on the service's finishedQueue, then checks
 * the file on disk and the first transfer list entry.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.latestAlert;
import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;
import testsupport.NasStandInRule;

/**
 * Downloads and uploads started from the file list: they go through the picker of local files and
 * the transfer service, and end in the save folder, on the NAS and in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTransferTest {
    @Rule
    public NasStandInRule standIn = new NasStandInRule();

    private FileListScreen screen;
    /**
     * Taken from WebAccessApplication.webAccessService, which FileListScreen's constructor sets,
     * so it is read only after the screen is built.
     */
    private WebAccessService service;
    /**
     * LocalFileSelect.appDownloadDirectory, emptied before each test so files left by earlier
     * tests cannot satisfy a check.
     */
    private File downloads;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        downloads = new File(LocalFileSelect.appDownloadDirectory);
        // The storage root becomes the download folder's grandparent, so the download folder sits
        // two levels below it.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().getParentFile().toPath());
        // a mounted card with room for the downloads
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered after the root is set so the stats attach to that path: 1 << 20 = 1,048,576
        // blocks, with 1 << 19 = 524,288 free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        delete(downloads);
        downloads.mkdirs();
        // Created after storage is set up; its constructor creates the service read on the next
        // line.
        screen = new FileListScreen(standIn);
        service = WebAccessApplication.webAccessService;
        standIn.write("share/docs/a.txt", "hello");
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /**
     * Removes a file or a tree, children first; listFiles returns null for a plain or missing
     * file, which ends the recursion, and a failed delete is ignored.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the local picker the file list started, lets pick act on it, and hands its result back. */
    private void pick(int mode, java.util.function.Consumer<LocalFileSelect> pick) {
        FileViewActivity activity = screen.controller.get();
        // The file list started the picker for a result; its intent must name LocalFileSelect and
        // carry the expected LocalFileSelectMode, where -1 means the extra is missing.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocalFileSelect.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(mode, started.intent.getIntExtra("LocalFileSelectMode", -1));
        LocalFileSelect picker = Robolectric.buildActivity(LocalFileSelect.class, started.intent).setup().get();
        pick.accept(picker);
        // completeButton sets the picker's result; receiveResult then delivers that code and
        // intent to FileViewActivity, and idle runs whatever the activity queues in reply.
        picker.completeButton.performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        FileListScreen.idle();
    }

    @Test
    public void aFileDownloadedFromTheListLandsInTheSaveFolderAndTheHistory() throws Exception {
        screen.openNas();
        screen.open("share");
        screen.open("docs");

        screen.longTap("a.txt", R.string.download);
        // the folder picker opens on the save folder of the settings; it is taken as it is
        pick(3, picker -> assertEquals(downloads, new File(picker.fileAdapter.currentPath)));

        // The download runs in the service; one entry in finishedQueue marks it done before the
        // file and the transfer list are read.
        waitFor(() -> service.finishedQueue.size() == 1);
        assertEquals("hello", text(new File(downloads, "a.txt")));
        WebAccessService.TransferItem item = service.getTransferList().get(0);
        assertEquals(2, item.state);
        // fileName is the bare name, without the docs folder.
        assertEquals("a.txt", item.fileName);
    }

    @Test
    public void aFileSharedAsAContentLinkIsUploadedUnderItsNameFromTheSendMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File own = new File(app.getFilesDir(), "report.txt");
        Files.write(own.toPath(), "shared bytes".getBytes(StandardCharsets.UTF_8));
        Uri link = FileProvider.getUriForFile(app, app.getPackageName(), own);
        // The send intent goes straight to the portal; the stream is a FileProvider content URI
        // for a file in the app's own files directory.
        screen.openNas(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, link));
        screen.open("share");
        screen.open("docs");

        // The upload takes the name of the file behind the link and lands in the folder now open.
        screen.menu(R.id.menu_send_upload);
        waitFor(() -> service.finishedQueue.size() == 1);
        assertEquals("shared bytes", text(new File(standIn.folder, "share/docs/report.txt")));
        WebAccessService.TransferItem item = service.getTransferList().get(0);
        assertEquals(2, item.state);
        assertEquals("report.txt", item.fileName);
    }

    @Test
    public void twoFilesChosenInTheLocalPickerAreUploadedToTheFolder() throws Exception {
        Files.write(new File(downloads, "one.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(downloads, "two.txt").toPath(), "second".getBytes(StandardCharsets.UTF_8));
        screen.openNas();
        screen.open("share");
        screen.open("docs");

        screen.menu(R.id.menu_upload_file);
        // the upload source dialog: photos, videos, files
        latestAlert().getListView().performItemClick(null, 2, 2);
        FileListScreen.idle();
        pick(1, picker -> {
            // it opens on the download folder: its sub-folders first, then the two files
            for (int i = 0; i < picker.fileAdapter.getCount(); i++) {
                // Only entries of type 1 are clicked; both uploads finishing below shows that
                // exactly one.txt and two.txt were chosen.
                if (picker.fileAdapter.fileList.get(i).type == 1) {
                    picker.fileListView.performItemClick(null, i, i);
                }
            }
        });

        // Both uploads must finish before the files on the NAS are read.
        waitFor(() -> service.finishedQueue.size() == 2);
        File docs = new File(standIn.folder, "share/docs");
        assertEquals("first", text(new File(docs, "one.txt")));
        assertEquals("second", text(new File(docs, "two.txt")));
    }
}
