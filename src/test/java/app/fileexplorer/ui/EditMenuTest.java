package app.fileexplorer.ui;

import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.idle;
import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.latestAlert;
import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.ok;
import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileListScreen;
import jp.co.belviren.WebAccess.R;
import testsupport.NasStandInRule;

/** The long-tap menu and the edit mode of the file list, against the stand-in NAS. */
@RunWith(RobolectricTestRunner.class)
public class EditMenuTest {
    @Rule
    public NasStandInRule standIn = new NasStandInRule();

    private FileListScreen screen;
    private FileListFragment share;

    @Before
    public void setUp() throws Exception {
        // The files are written before openNas, so the first listing already includes them.
        screen = new FileListScreen(standIn);
        standIn.write("share/notes.txt", "hello");
        standIn.write("share/one.txt", "1");
        standIn.write("share/two.txt", "22");
        standIn.write("share/sub/inner.txt", "inside");
        screen.openNas();
        // open returns the share's fragment; tests reach its editMenu and viewModel through it.
        share = screen.open("share");
    }

    @After
    public void tearDown() {
        screen.close();
    }

    private File nas(String path) {
        return new File(standIn.folder, path);
    }

    @Test
    public void aFileIsRenamed() throws Exception {
        // The long-tap menu entry is chosen by its string id.
        screen.longTap("notes.txt", R.string.edit_button_name_rename);
        EditMenu menu = share.editMenu;
        assertTrue(menu.renameDialog.isShowing());
        assertEquals("notes.txt", menu.nameInput.getText().toString());
        menu.nameInput.setText("memo.txt");
        // ok presses the positive button. The rename finishes asynchronously, so the test waits
        // for the new name in the list.
        ok(menu.renameDialog);
        waitFor(() -> screen.names().contains("memo.txt"));
        assertFalse(screen.names().contains("notes.txt"));
        assertTrue(nas("share/memo.txt").isFile());
        assertFalse(nas("share/notes.txt").exists());
    }

    @Test
    public void anEmptyUsedOrInvalidNewNameIsRefused() throws Exception {
        screen.longTap("notes.txt", R.string.edit_button_name_rename);
        EditMenu menu = share.editMenu;
        // Validation runs as the text changes, so the button state is read straight after each
        // setText. An empty name disables the button. A name already in the folder shows
        // format_error_exist. A slash shows format_error_regex. A free, valid name enables the
        // button again.
        menu.nameInput.setText("");
        assertFalse(menu.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        menu.nameInput.setText("one.txt");
        assertFalse(menu.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(share.getString(R.string.format_error_exist), menu.errorText.getText().toString());
        menu.nameInput.setText("a/b.txt");
        assertFalse(menu.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(share.getString(R.string.format_error_regex), menu.errorText.getText().toString());
        menu.nameInput.setText("fine.txt");
        assertTrue(menu.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void twoSelectedFilesAreMovedIntoASubfolder() throws Exception {
        // In edit mode a tap selects a row instead of opening it.
        screen.menu(R.id.menu_edit);
        assertTrue(share.editMenu.editMode);
        screen.tap("one.txt");
        screen.tap("two.txt");
        // Two taps select two rows, so localIndices holds two entries.
        assertEquals(2, share.viewModel.localIndices.size());
        share.editMenu.moveButton.performClick();
        // The move selection outlasts leaving edit mode; the paste in sub below depends on it.
        screen.back();
        assertFalse(share.editMenu.editMode);

        FileListFragment sub = screen.open("sub");
        screen.menu(R.id.menu_edit);
        // Paste is enabled in sub because the move from the share is waiting.
        assertTrue(sub.editMenu.pasteButton.isEnabled());
        sub.editMenu.pasteButton.performClick();
        waitFor(() -> screen.names().containsAll(Arrays.asList("one.txt", "two.txt")));
        assertTrue(nas("share/sub/one.txt").isFile() && nas("share/sub/two.txt").isFile());
        assertFalse(nas("share/one.txt").exists() || nas("share/two.txt").exists());
        // The existing inner.txt and the two moved files, in this order.
        assertEquals(Arrays.asList("inner.txt", "one.txt", "two.txt"), screen.names());

        // back in the share, its list is loaded again without them
        screen.back();
        // The share must be current and resumed again before its reloaded list is checked.
        waitFor(() -> screen.current() == share && share.isResumed()
                && !screen.names().contains("one.txt") && !screen.names().contains("two.txt"));
    }

    @Test
    public void aSelectedFileIsCopiedIntoASubfolder() throws Exception {
        screen.menu(R.id.menu_edit);
        screen.tap("one.txt");
        // Copy instead of move, so the source must still exist after the paste.
        share.editMenu.copyButton.performClick();
        screen.back();
        FileListFragment sub = screen.open("sub");
        screen.menu(R.id.menu_edit);
        sub.editMenu.pasteButton.performClick();
        waitFor(() -> screen.names().contains("one.txt"));
        assertTrue(nas("share/sub/one.txt").isFile());
        assertTrue(nas("share/one.txt").isFile());
    }

    @Test
    public void aFailedCopyIsReportedEvenWhenALaterOneSucceeds() throws Exception {
        screen.menu(R.id.menu_edit);
        // Selecting sub itself makes the paste into sub copy a folder into itself. two.txt can
        // still be copied, but the failure must be reported.
        screen.tap("sub");
        screen.tap("two.txt");
        share.editMenu.copyButton.performClick();
        screen.back();
        FileListFragment sub = screen.open("sub");
        screen.menu(R.id.menu_edit);
        sub.editMenu.pasteButton.performClick();
        // a folder cannot be copied into itself, so the copy is not reported as done
        waitFor(() -> sub.editMenu.errorDialog.isShowing());
        String message = ((TextView) sub.editMenu.errorDialog.findViewById(android.R.id.message)).getText().toString();
        // The message is passed as the assertion text, so a failure shows what was reported
        // instead.
        assertTrue(message, message.startsWith("Could not copy"));
    }

    @Test
    public void aFileIsDeletedOnlyAfterTheConfirm() throws Exception {
        // The delete entry only opens a confirmation; the file stays on the NAS until OK is
        // pressed.
        screen.longTap("notes.txt", R.string.edit_button_name_delete);
        AlertDialog confirm = share.editMenu.deleteDialog;
        assertTrue(confirm.isShowing());
        assertTrue(nas("share/notes.txt").exists());
        ok(confirm);
        waitFor(() -> !screen.names().contains("notes.txt"));
        assertFalse(nas("share/notes.txt").exists());
    }

    @Test
    public void aShareLinkForSevenDaysIsServedAndCopied() throws Exception {
        screen.longTap("notes.txt", R.string.long_tap_menu_share_link);
        AlertDialog days = share.editMenu.daysDialog;
        assertTrue(days.isShowing());
        // Position 6 of the zero-based list is the seventh row, which sets the listener to 7 days.
        days.getListView().performItemClick(null, 6, 6);
        assertEquals(7, share.editMenu.daysListener.days);
        ok(days);
        // Waits for a showing dialog other than the days list: the one that holds the link.
        waitFor(() -> latestAlert() != days && latestAlert() != null && latestAlert().isShowing());
        AlertDialog linkDialog = latestAlert();
        String text = ((TextView) linkDialog.findViewById(android.R.id.message)).getText().toString();
        // The link is the message text from its first "http" onward.
        String link = text.substring(text.indexOf("http"));

        // Following redirects, the link must answer 200 with notes.txt's content "hello".
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        c.setInstanceFollowRedirects(true);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        ok(linkDialog);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Pressing OK on the link dialog puts the link on the clipboard as its first item.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
