/*
 * Robolectric tests of LocalFileSelect, the screen that browses the download folder. setUp must
 * run before each test: it grants all-files access, binds a WebAccessService built here, turns off
 * the welcome pages, and empties the download folder. Each test then writes small files with
 * write, opens the screen either from the portal menu or directly through open, and reads the
 * listing back from the screen's adapter through names or files. Static fields of LocalFileSelect
 * and WebAccessApplication keep their values from one test to the next, so the download folder
 * path and the saved settings carry over between tests.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui3.LocalFileAdapter;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * "My files": the saved files of the download folder, opened from the portal; and the move of the
 * old downloads when an SD card folder is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileSelectTest {
    /**
     * Folder from LocalFileSelect.appDownloadDirectory; setUp recreates it empty before every
     * test, and the tests write their files straight into it.
     */
    private File downloads;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // All-files access to the shared storage, as the portal requires before it opens the screen.
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The system's part: binding the transfer service the portal starts.
        WebAccessService service = Robolectric.setupService(WebAccessService.class);
        // Registers the binder from onBind under the service's component name, so a bindService
        // call from the portal connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebAccessService.class),
                service.onBind(new Intent(app, WebAccessService.class)));
        // Turning the welcome pages off and saving the setting lets the portal open straight on
        // its menu, which the menu click below relies on.
        WebAccessApplication.settings.firstStartingWithWelcomeView = false;
        WebAccessApplication.saveAppSettings();
        // The folder path is fixed when the class loads: every test keeps that shared storage
        // folder, and the download folder is emptied.
        downloads = new File(LocalFileSelect.appDownloadDirectory);
        // External storage is set to the grandparent of the download folder, so the download
        // folder lies two levels below the storage root; for a download folder at /r/a/Download
        // the root would be /r.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().getParentFile().toPath());
        // Deletes recursively whatever earlier tests left, then recreates the folder empty;
        // without this the exact lists asserted below would also hold older files.
        delete(downloads);
        downloads.mkdirs();
    }

    @Test
    public void myFilesFromThePortalListsTheDownloadFolderAndOpensAFile() throws IOException {
        write(new File(downloads, "a.txt"));
        write(new File(downloads, "b.jpg"));

        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Taps the menu item at position 1, which the next assertion expects to start
        // LocalFileSelect.
        portal.portalList.performItemClick(null, 1, 1);
        Intent intent = shadowOf(portal).getNextStartedActivity();
        assertEquals(LocalFileSelect.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the screen itself from
        // that same intent.
        LocalFileSelect screen = Robolectric.buildActivity(LocalFileSelect.class, intent).setup().get();

        // files keeps only entries of type 1, so any folders in the listing do not affect this
        // comparison.
        assertEquals(List.of("a.txt", "b.jpg"), files(screen));
        assertEquals(screen.getString(R.string.download_file_list_title), screen.getSupportActionBar().getTitle());

        // A tap opens the file in another app through the FileProvider.
        int a = names(screen).indexOf("a.txt");
        // The index is looked up in the listing rather than assumed, because folders are sorted
        // ahead of files.
        screen.fileListView.performItemClick(null, a, a);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed over as a content Uri whose authority equals the app's package name,
        // not as a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("jp.co.belviren.WebAccess", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/a.txt"));
    }

    @Test
    public void aSubfolderOpensAndFolderUpComesBack() throws IOException {
        write(new File(downloads, "a.txt"));
        File sub = new File(downloads, "sub");
        sub.mkdirs();
        write(new File(sub, "c.txt"));
        LocalFileSelect screen = open();
        List<String> top = names(screen);
        // Folders (with the ones the app makes for its own files) come first.
        assertEquals("a.txt", top.get(top.size() - 1));
        assertTrue(top.contains("sub"));

        int position = top.indexOf("sub");
        // Tapping the folder replaces the adapter's listing with the folder's own contents, which
        // here is only c.txt.
        screen.fileListView.performItemClick(null, position, position);
        assertEquals(List.of("c.txt"), names(screen));

        // clickMenuItem returns true only when the menu item was handled; going one folder up must
        // restore the top listing in the same order.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_folder_up));
        assertEquals(top, names(screen));
    }

    @Test
    public void aFileIsDeletedOnlyAfterTheConfirm() throws IOException {
        File a = new File(downloads, "a.txt");
        write(a);
        write(new File(downloads, "b.txt"));
        LocalFileSelect screen = open();

        ListView list = screen.fileListView;
        int position = names(screen).indexOf("a.txt");
        // Calls the long-click listener directly with a null row view; this only shows the confirm
        // dialog, so the file must still exist until the positive button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(a.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted to the main looper, so the deletion and the refreshed
        // listing are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(a.exists());
        assertEquals(List.of("b.txt"), files(screen));
    }

    @Test
    public void anEmptyFolderListsNothing() {
        File empty = new File(downloads, "empty");
        empty.mkdirs();
        LocalFileSelect screen = open();
        int position = names(screen).indexOf("empty");
        screen.fileListView.performItemClick(null, position, position);
        // Opening the empty folder leaves the adapter with a count of zero.
        assertEquals(0, screen.fileListView.getAdapter().getCount());
    }

    @Test
    public void choosingTheSdCardFolderMovesTheOldDownloadsThere() throws Exception {
        // The old and new folders are both created under the app's external files folder.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File oldFolder = new File(root, "old");
        File newFolder = new File(root, "card/Download");
        oldFolder.mkdirs();
        write(new File(oldFolder, "a.jpg"));
        write(new File(oldFolder, "b.mp3"));
        LocalFileSelect screen = open();
        // The test device has no SD card: the screen is pointed at the folder standing for it.
        LocalFileSelect.currentPath = newFolder.getPath();
        // The tree Uri is only passed through; the test checks that it is saved unchanged in
        // settings.sdCardRootDirectory.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");

        // The question asked after a folder was picked: move the old files there.
        WebAccessApplication.showMigrationSdCardAlert(screen, false, screen, tree, oldFolder.getPath(), newFolder.getPath());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts the move; the looper is idled so the posted work runs, and
        // the migration thread is joined only when one was started, for at most 10 seconds, so a
        // move that stalls fails the assertions instead of hanging the test.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread migration = WebAccessApplication.instance.migrationThread;
        if (migration != null) {
            migration.join(10000);
        }

        String[] moved = newFolder.list();
        assertNotNull(moved);
        // File.list gives no particular order, so the names are sorted before they are compared.
        Arrays.sort(moved);
        assertEquals(List.of("a.jpg", "b.mp3"), Arrays.asList(moved));
        assertEquals(tree.toString(), WebAccessApplication.settings.sdCardRootDirectory);
        // A finished move also saves the new folder's path as the SD card save path.
        assertEquals(newFolder.getPath(), WebAccessApplication.settings.sdCardSavePath);
    }

    /**
     * Opens LocalFileSelect directly with the mode extra set to 2, without going through the
     * portal.
     */
    private LocalFileSelect open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalFileSelect.class);
        intent.putExtra("LocalFileSelectMode", 2);
        return Robolectric.buildActivity(LocalFileSelect.class, intent).setup().get();
    }

    /**
     * Returns the last path element of every listed entry, folders included, in adapter order.
     */
    private static List<String> names(LocalFileSelect screen) {
        LocalFileAdapter adapter = screen.fileAdapter;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(new File(adapter.fileList.get(i).path).getName());
        }
        return names;
    }

    /** The files (not folders) listed. */
    private static List<String> files(LocalFileSelect screen) {
        List<String> names = new ArrayList<>();
        for (LocalFileAdapter.FileEntry entry : screen.fileAdapter.fileList) {
            if (entry.type == 1) {
                names.add(new File(entry.path).getName());
            }
        }
        return names;
    }

    /**
     * Deletes depth-first so that a folder is already empty when File.delete runs on it; listFiles
     * returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Writes a single byte so that every test file exists and is not empty.
     */
    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("x".getBytes());
        }
    }
}
