/*
 * Robolectric tests of the NAS file list, each driven through FileListScreen against the NAS that
 * the NasStandInRule serves from files written into its folder. setUp lays out one share holding
 * two images, a text file and a subfolder. Each test opens the NAS from the launcher with openNas
 * and then browses, searches, makes folders, logs in and out, views an image, recovers from an
 * expired session or hands a file to another app. Waits go through waitFor, which idles the main
 * looper and polls up to 300 times, 30 ms apart, before failing with "timed out". tearDown
 * destroys the activities the screen built.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.latestAlert;
import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.ok;
import static jp.co.belviren.WebAccess.FileExplorer.FileListScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.filebrowser.ContentViewModel;
import jp.co.belviren.WebAccess.FileExplorer.fileview.NasLoginFragment;
import jp.co.belviren.WebAccess.R;
import nas.protocol.NasCommand;
import testsupport.NasStandInRule;

/**
 * From the NAS list, picking the stand-in NAS logs in and lists it; browsing, searching,
 * making a folder, the login screen, the image viewer and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileListFragmentTest {
    /**
     * JUnit builds a new rule for each test, so setUp writes into a fresh one every time.
     */
    @Rule
    public NasStandInRule standIn = new NasStandInRule();

    private FileListScreen screen;

    @Before
    public void setUp() throws Exception {
        // Built before any file is written: FileListScreen's constructor clears the static app
        // state (cookie, current NAS, current path, file lock) that would otherwise carry over
        // from the previous test.
        screen = new FileListScreen(standIn);
        // the share: two images, a text file and a subfolder (written in this order on purpose)
        standIn.write("share/notes.txt", "hello");
        // image writes a real PNG or JPEG of that pixel size via ImageIO, so the viewer can decode
        // it; a.jpg's 40 x 30 is the 4:3 ratio checked in the viewer test.
        screen.image("share/b.png", 30, 20);
        screen.image("share/a.jpg", 40, 30);
        standIn.write("share/sub/inner.txt", "inside");
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys the file view, portal and splash activities that openNas
        // built.
        screen.close();
    }

    @Test
    public void pickingTheNasLogsInAndListsTheShareFoldersFirstThenByName() throws Exception {
        FileListFragment top = screen.openNas();
        // The top level of the NAS lists its shares, and this NAS has just the one.
        assertEquals(Arrays.asList("share"), screen.names());
        // With a saved password openNas ends logged in: the shared state is LOGIN and the cookie
        // holds a nas_session value.
        assertEquals(ContentViewModel.ViewState.LOGIN, top.sharedViewModel.viewState);
        assertTrue(NasCommand.cookie.startsWith("nas_session="));

        screen.open("share");
        // The files were written as notes, b, a, yet the list shows the folder sub first and then
        // a.jpg, b.png, notes.txt by name, so the order comes from the list's sort and not from
        // the disk.
        assertEquals(Arrays.asList("sub", "a.jpg", "b.png", "notes.txt"), screen.names());
    }

    @Test
    public void aSubfolderOpensAndBackReturnsToTheShare() throws Exception {
        screen.openNas();
        FileListFragment share = screen.open("share");
        FileListFragment sub = screen.open("sub");
        // Each folder gets its own FileListFragment instance, which lets the back step be checked
        // by identity.
        assertNotSame(share, sub);
        assertEquals(Arrays.asList("inner.txt"), screen.names());

        screen.back();
        // Back must return to the same share instance, resumed again, rather than a rebuilt one.
        waitFor(() -> screen.current() == share && share.isResumed());
        assertEquals(Arrays.asList("sub", "a.jpg", "b.png", "notes.txt"), screen.names());
    }

    @Test
    public void theListViewShowsEachFilesOwnSize() throws Exception {
        screen.openNas();
        FileListFragment share = screen.open("share");
        // menu_list switches to the list view, which the fragment records as viewMode 1; tap also
        // uses listView in that mode.
        screen.menu(R.id.menu_list);
        assertEquals(1, share.viewMode);
        int position = screen.names().indexOf("notes.txt");
        // The row is built straight from the adapter, so its tagged size field can be read without
        // any layout or scrolling.
        View row = share.listView.getAdapter().getView(position, null, share.listView);
        // notes.txt holds "hello", 5 bytes, which the row shows as "5 B".
        assertEquals("5 B", ((TextView) row.findViewWithTag("size")).getText().toString());
    }

    @Test
    public void aSearchInTheShareFindsTheOneMatchingFile() throws Exception {
        screen.openNas();
        FileListFragment share = screen.open("share");
        screen.menu(R.id.menu_search);
        AlertDialog ask = latestAlert();
        // The search dialog reuses renameEdit as its text field, so the query is typed there
        // before OK.
        share.renameEdit.setText("inner");
        ok(ask);
        // Results come in a new AlertDialog, so the wait is for a shown alert other than the query
        // dialog.
        waitFor(() -> latestAlert() != ask && latestAlert() != null && latestAlert().isShowing());
        AlertDialog results = latestAlert();
        assertEquals(1, results.getListView().getCount());
        // The one hit lies in share/sub, so the search reaches into subfolders.
        assertTrue(results.getListView().getItemAtPosition(0).toString().contains("/share/sub/inner.txt"));
    }

    @Test
    public void aNewFolderIsMadeOnTheNasAndThenListed() throws Exception {
        screen.openNas();
        FileListFragment share = screen.open("share");
        screen.menu(R.id.menu_mkdir);
        AlertDialog ask = share.folderNameDialog;
        share.folderNameEdit.setText("sub");
        // a name in use is refused
        assertFalse(ask.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(share.getString(R.string.format_error_exist), share.folderErrorText.getText().toString());
        share.folderNameEdit.setText("photos");
        ok(ask);
        // The name appears only once the list has reloaded after the NAS made the folder, which is
        // then checked on disk.
        waitFor(() -> screen.names().contains("photos"));
        assertTrue(new File(standIn.folder, "share/photos").isDirectory());
        // The new folder sorts with the folders by name, ahead of sub and all files.
        assertEquals(Arrays.asList("photos", "sub", "a.jpg", "b.png", "notes.txt"), screen.names());
    }

    @Test
    public void aNasWithoutSavedPasswordOpensAsGuestLogsInOnTheLoginScreenAndLogsOut() throws Exception {
        screen.savedPassword = "";
        screen.openNas();
        assertEquals(Arrays.asList("share"), screen.names());
        // With no saved password the share list still loads, yet no session cookie is set.
        assertEquals("", NasCommand.cookie);
        screen.menu(R.id.menu_login);
        waitFor(() -> screen.current() instanceof NasLoginFragment);
        NasLoginFragment login = (NasLoginFragment) screen.current();
        login.userInput.setText(NasStandInRule.USER);
        login.passInput.setText("wrong");
        // A wrong password must show failDialog with login_msg_fail and leave the login fragment
        // on screen.
        login.loginButton.performClick();
        waitFor(() -> login.failDialog.isShowing());
        TextView message = login.failDialog.findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.login_msg_fail), message.getText().toString());
        assertSame(login, screen.current());

        ok(login.failDialog);
        login.passInput.setText(NasStandInRule.PASSWORD);
        login.loginButton.performClick();
        waitFor(() -> login.successDialog.isShowing());
        ok(login.successDialog);
        // After the success dialog the wait is for a resumed list fragment with files loaded, then
        // the state must be LOGIN with a new session cookie.
        waitFor(() -> screen.current() instanceof FileListFragment && screen.list().isResumed()
                && !screen.list().viewModel.files.isEmpty());
        assertEquals(ContentViewModel.ViewState.LOGIN, screen.list().sharedViewModel.viewState);
        assertTrue(NasCommand.cookie.startsWith("nas_session="));
        assertEquals(Arrays.asList("share"), screen.names());
        screen.open("share");

        screen.menu(R.id.menu_logout);
        Context app = RuntimeEnvironment.getApplication();
        // The success dialog stays in the shown-dialog list, so the wait is for a different alert
        // that has a message view.
        waitFor(() -> latestAlert() != login.successDialog && latestAlert().isShowing()
                && latestAlert().findViewById(android.R.id.message) != null);
        TextView loggedOut = latestAlert().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.logout_msg), loggedOut.getText().toString());
        assertEquals(Arrays.asList("share"), screen.names());
        // After logout the share list stays on screen and only the shared state turns to LOGOUT.
        assertEquals(ContentViewModel.ViewState.LOGOUT, screen.list().sharedViewModel.viewState);
        // No dialog shown at any point in the test may carry the protocol error or the re-login
        // text.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView text = shown.findViewById(android.R.id.message);
            assertFalse(text != null && (app.getString(R.string.protcol_error).contentEquals(text.getText())
                    || app.getString(R.string.re_login_message).contentEquals(text.getText())));
        }
    }

    @Test
    public void anImageOpensInTheViewerDecoded() throws Exception {
        screen.openNas();
        screen.open("share");
        screen.tap("a.jpg");
        waitFor(() -> screen.current() instanceof FileViewFragment);
        FileViewFragment viewer = (FileViewFragment) screen.current();
        // the downloaded image file is decoded into the shown view (40 x 30, or scaled alike)
        waitFor(() -> {
            // The decoded image arrives later, so polling goes on until the current view holds a
            // bitmap.
            Drawable shown = ((ImageView) viewer.viewSwitcher.getCurrentView()).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null;
        });
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.viewSwitcher.getCurrentView()).getDrawable();
        assertTrue(shown.getBitmap().getWidth() > 0);
        // Cross-multiplying checks a 4:3 ratio at any scale: 40 x 30 gives 120 = 120, and a scaled
        // 20 x 15 gives 60 = 60.
        assertEquals(shown.getBitmap().getWidth() * 3, shown.getBitmap().getHeight() * 4);
    }

    @Test
    public void anExpiredSessionAsksOnceAndLogsInAgain() throws Exception {
        screen.openNas();
        FileListFragment share = screen.open("share");
        String oldCookie = NasCommand.cookie;
        // The server's sessions are ended while the app still holds oldCookie, so the next command
        // has to meet an expired session.
        standIn.server.expireSessions();

        screen.menu(R.id.menu_mkdir);
        share.folderNameEdit.setText("later");
        ok(share.folderNameDialog);
        // The session error is expected as a new alert after the folder-name dialog.
        waitFor(() -> latestAlert() != share.folderNameDialog && latestAlert().isShowing());
        AlertDialog sessionError = latestAlert();
        TextView message = sessionError.findViewById(android.R.id.message);
        assertEquals(share.getString(R.string.re_login_message), message.getText().toString());
        ok(sessionError);
        // OK on the error leads to a new login; the wait ends once the cookie is non-empty and
        // differs from the old one.
        waitFor(() -> !NasCommand.cookie.isEmpty() && !NasCommand.cookie.equals(oldCookie));

        // the new session works: the folder is made now
        screen.menu(R.id.menu_mkdir);
        share.folderNameEdit.setText("later");
        ok(share.folderNameDialog);
        waitFor(() -> screen.names().contains("later"));
        // Counts re-login dialogs over the whole test; exactly one proves the second mkdir ran on
        // the new session without asking again.
        int asked = 0;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView text = shown.findViewById(android.R.id.message);
            if (text != null && share.getString(R.string.re_login_message).contentEquals(text.getText())) {
                asked++;
            }
        }
        assertEquals(1, asked);
    }

    @Test
    public void anotherFileIsDownloadedAndHandedOnThroughTheFileProvider() throws Exception {
        standIn.write("share/report.pdf", "%PDF-1.4 report");
        // all-files access granted, as the app's permission dialog leads the user to do
        Context context = RuntimeEnvironment.getApplication();
        // The shadow package manager maps the app's uid to its package, so the app-op mode set
        // next for that uid and package pair matches the app.
        int uid = context.getApplicationInfo().uid;
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, context.getPackageName());
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // A mounted external directory gives the download somewhere to land; the copy is read from
        // it at the end.
        ShadowEnvironment.addExternalDir("external");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadowed MimeTypeMap is given the pdf mapping that the view intent's type is checked
        // against.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        PortalActivity.createStorageDirs(context);
        screen.openNas();
        screen.open("share");
        screen.tap("report.pdf");
        // The download finishes after the tap, so the wait is until an activity start is queued,
        // and then it is taken.
        waitFor(() -> shadowOf(screen.controller.get()).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed on as a content URI from the FileProvider, not as a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("jp.co.belviren.WebAccess", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
        File opened = new File(Environment.getExternalStorageDirectory(), "Acme/WebAccess/Open/report.pdf");
        // The handed-on file is the downloaded copy under the external storage directory, with the
        // same bytes as on the NAS.
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
    }
}
