/*
 * Robolectric tests of NasListFragment inside FileViewActivity, run against a NAS server that
 * NasStandInRule serves on a local port. setUp clears the WebAccessApplication statics and
 * installs a service instance, openNasList builds the activity and takes the list fragment from
 * the nav host, and tearDown destroys the activity again. The helpers drive the NasPrefActivity
 * settings screen (openAddScreen, enter, tapDone), write saved NAS files directly (storeNas), and
 * make share links over HTTP on the rule's server (post, shareLink). waitFor polls a condition
 * while it idles the main looper, for work that finishes on other threads and posts its result
 * back.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.PrefsAccessor;
import jp.co.belviren.WebAccess.FileExplorer.preference.NasPrefActivity;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import testsupport.NasStandInRule;

/**
 * The NAS list of FileViewActivity against the stand-in NAS: adding a NAS (settings screen, first
 * start screen), refusing a bad one, deleting and reordering, shared links, the privacy-policy check.
 */
@RunWith(RobolectricTestRunner.class)
public class NasListFragmentTest {

    // on the port the app's lookup host and privacy-policy URL name
    @Rule
    public final NasStandInRule standIn = new NasStandInRule(NasStandInRule.LOOKUP_PORT);

    /**
     * The same Application object that Robolectric gives the activities, used for reading and
     * writing the preference files.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openNasList so that tearDown can take the activity down; it stays null when a test
     * never opens the list.
     */
    private ActivityController<FileViewActivity> controller;

    @Before
    public void setUp() {
        // the application's statics outlive each test's Application object
        WebAccessApplication.storageList = null;
        WebAccessApplication.shareStorageList = null;
        WebAccessApplication.currentNas = null;
        WebAccessApplication.backupPending = false;
        FileViewActivity.currentPath = null;
        // A service instance is put in the static field before any screen is built, so code that
        // reads WebAccessApplication.webAccessService finds one.
        WebAccessApplication.webAccessService = Robolectric.setupService(WebAccessService.class);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup runs the activity up to resumed, and idling lets the posted fragment transactions
     * finish; the nav host's primary navigation fragment is then the NAS list fragment.
     */
    private NasListFragment openNasList() {
        controller = Robolectric.buildActivity(FileViewActivity.class).setup();
        idle();
        Fragment host = controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (NasListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Runs every task queued on the main looper, such as dialog button handlers and fragment
     * transactions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens a preference the way a tap does and, for a text field, types the value and taps OK. */
    private static void enter(PreferenceFragmentCompat fragment, String key, String text) {
        Preference preference = fragment.findPreference(key);
        preference.performClick();
        idle();
        // Pass null for checkbox preferences: the click toggles them and no dialog opens.
        if (text != null) {
            AlertDialog dialog = latestAlert();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /**
     * Builds a fresh row with no recycled view and reads the TextView tagged "text"; a row reads
     * as the name, a newline, then the address, as asserted further down.
     */
    private static String rowText(NasListFragment list, int position) {
        View row = list.nasAdapter.getView(position, null, list.nasListView);
        return ((TextView) row.findViewWithTag("text")).getText().toString();
    }

    /**
     * Saves a NAS as nas_preference<number>.xml in the preferences folder, the file the list
     * loads; number 0 gives nas_preference0.xml, the path that the delete test checks. mkdirs
     * covers a preferences folder that does not exist yet in a fresh test.
     */
    private Nas storeNas(int number, String name, String nasName) {
        Nas stored = new Nas();
        stored.name = name;
        stored.hostAddress = nasName;
        stored.index = number;
        String path = PrefsAccessor.getPrefsPath(context) + "nas_preference" + number + ".xml";
        new File(path).getParentFile().mkdirs();
        stored.fileName = path;
        stored.save(context, path);
        return stored;
    }

    /**
     * The floating button opens the add choices and addLayout picks adding a NAS; the settings
     * screen is started for a result, which lets a test hand a result back to the list later.
     */
    private NasPrefActivity openAddScreen(NasListFragment list) {
        list.addFab.performClick();
        list.addLayout.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(NasPrefActivity.class.getName(), intent.getComponent().getClassName());
        NasPrefActivity prefs = Robolectric.buildActivity(NasPrefActivity.class, intent).setup().get();
        idle();
        return prefs;
    }

    private static PreferenceFragmentCompat prefFragment(NasPrefActivity prefs) {
        // The settings activity holds the preference fragment as its first fragment.
        return (PreferenceFragmentCompat) prefs.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * The Done button sits in a row of the preference RecyclerView and exists only after layout;
     * the 10000-pixel height lets even the bottom rows be laid out.
     */
    private static void tapDone(PreferenceFragmentCompat fragment) {
        RecyclerView rv = fragment.getListView();
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 10000);
        Button done = rv.findViewById(R.id.button);
        done.performClick();
        idle();
    }

    @Test
    public void nasAddedInSettingsShowsInListAfterScreenCloses() {
        NasListFragment list = openNasList();
        // nothing registered yet: the registration screen shows; the user adds a NAS by the button
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        assertEquals(0, list.nasAdapter.getCount());

        NasPrefActivity prefs = openAddScreen(list);
        PreferenceFragmentCompat fragment = prefFragment(prefs);
        enter(fragment, "Name", "Office NAS");
        // Turns on the custom address, which the test later finds as useCustomUrl.
        enter(fragment, "external_dns_check", null);
        enter(fragment, "external_dns_name", "127.0.0.1");
        enter(fragment, "external_dns_port", "8080");
        enter(fragment, "login_flg", null);
        enter(fragment, "login", "alice");
        tapDone(fragment);
        AlertDialog confirm = latestAlert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.isFinishing());

        // Hands RESULT_CANCELED back for the add screen's request; the new NAS still appears, so
        // the list reloads what was saved whatever the result code is.
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).peekNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, list.nasAdapter.getCount());
        // The row shows the name, then a URL built from the custom host and port.
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("Office NAS\nhttp://127.0.0.1:8080"));
        Nas nas = (Nas) WebAccessApplication.getStorageList().get(0);
        assertTrue(nas.useCustomUrl);
        // The login entered in settings is stored in deviceId.
        assertEquals("alice", nas.deviceId);
        assertTrue(new File(nas.getFileName()).exists());
        assertEquals(View.INVISIBLE, list.emptyMessage.getVisibility());
    }

    @Test
    public void emptyOrInvalidNasNameIsRefused() {
        NasListFragment list = openNasList();
        ShadowDialog.getLatestDialog().dismiss();
        NasPrefActivity prefs = openAddScreen(list);
        PreferenceFragmentCompat fragment = prefFragment(prefs);
        enter(fragment, "Name", "Home");
        tapDone(fragment);
        AlertDialog refused = latestAlert();
        // no Save button, the missing field is named
        assertEquals(View.GONE, refused.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        String message = ((TextView) refused.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(context.getString(R.string.nas_name)));
        refused.dismiss();

        // A NAS name containing "!" is refused with the invalid-name message.
        enter(fragment, "NasName", "a!");
        tapDone(fragment);
        refused = latestAlert();
        assertEquals(View.GONE, refused.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        message = ((TextView) refused.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(context.getString(R.string.text_setting_buffaloname_alert_fail)));
        // discarding leaves nothing behind
        refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(prefs.isFinishing());
        // Reloading from disk shows that discarding saved nothing.
        WebAccessApplication.loadStorageList(context);
        assertEquals(0, WebAccessApplication.getStorageList().size());
    }

    @Test
    public void deletingInEditModeRemovesTheNas() {
        storeNas(0, "Old NAS", "oldnas");
        String path = PrefsAccessor.getPrefsPath(context) + "nas_preference0.xml";

        NasListFragment list = openNasList();
        assertEquals(1, list.nasAdapter.getCount());
        // The edit menu item puts the list in EDIT mode, which shows a delete button on each row.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.menu_editnas));
        assertEquals(NasListFragment.NasListMode.EDIT, list.mode);
        View row = list.nasAdapter.getView(0, null, list.nasListView);
        View delete = row.findViewWithTag("delete");
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AlertDialog confirm = latestAlert();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, list.nasAdapter.getCount());
        // Confirming removes the NAS's preference file as well as its row.
        assertFalse(new File(path).exists());
        // with nothing left, edit mode ends
        assertEquals(NasListFragment.NasListMode.NORMAL, list.mode);
        assertEquals(View.VISIBLE, list.emptyMessage.getVisibility());
    }

    /** POSTs a form to the stand-in and returns the reply text; the session cookie goes along. */
    private String post(String path, String form, String[] cookie) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(standIn.url() + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        // cookie is a one-element array used both ways: the value sent in, and the session cookie
        // from Set-Cookie written back out.
        if (cookie[0] != null) {
            con.setRequestProperty("Cookie", cookie[0]);
        }
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String set = con.getHeaderField("Set-Cookie");
        if (set != null) {
            // Keeps only the name=value part that comes before the first ";" of Set-Cookie.
            cookie[0] = set.split(";")[0];
        }
        return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A share link of the stand-in for a path under its folder, made the way the NAS makes one. */
    private String shareLink(String path) throws IOException {
        String[] cookie = {null};
        // Logging in stores the session cookie in the array, and the share request that follows
        // sends it along.
        post("/rpc/login", "user=" + NasStandInRule.USER + "&password=" + NasStandInRule.PASSWORD, cookie);
        // The reply body is the link, and trim strips any whitespace around it.
        return post("/rpc/share/" + path, "ttl=0", cookie).trim();
    }

    /**
     * Tries up to 200 times at 50 ms each, about 10 seconds, idling the main looper each round so
     * results posted back can run; the final assertion fails the test when the condition never
     * comes true.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sharedLinkRegistersSharedNasThatOpensTheSharedFile() throws Exception {
        // Creates the file in the server's folder so that the share link points at something that
        // exists.
        standIn.write("share/report.txt", "hello");
        String link = shareLink("share/report.txt");
        NasListFragment list = openNasList();
        ShadowDialog.getLatestDialog().dismiss();

        list.addFab.performClick();
        list.linkLayout.performClick();
        // not a link: asked again, with the error line and the typed text kept
        list.sharedUrlInput.setText("http://127.0.0.1/file.txt");
        list.sharedNasDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The error line shows, the typed text stays, and no shared entry is added.
        assertEquals(View.VISIBLE, list.sharedErrorText.getVisibility());
        assertEquals("http://127.0.0.1/file.txt", list.sharedUrlInput.getText().toString());
        assertEquals(0, list.shareAdapter.getCount());

        list.sharedUrlInput.setText(link);
        list.sharedNasDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.shareAdapter.getCount());
        assertEquals(View.VISIBLE, list.nasShareListView.getVisibility());
        // A shared link is saved as nasshare_preference0.xml, a file separate from the NAS files.
        assertTrue(new File(PrefsAccessor.getPrefsPath(context) + "nasshare_preference0.xml").exists());

        // tapping it checks the link on the NAS and opens the shared file
        list.nasShareListView.performItemClick(null, 0, 0);
        Activity activity = controller.get();
        // The link check runs off the main thread, so the test waits until an activity has been
        // started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened URL is the link with "/rpc" inserted after the server's base URL; a link of
        // base + "/s/x" would open base + "/rpc/s/x".
        assertEquals(standIn.url() + "/rpc" + link.substring(standIn.url().length()), view.getData().toString());

        // a link to something the NAS no longer has: the user is offered to delete it
        assertTrue(new File(standIn.folder, "share/report.txt").delete());
        list.nasShareListView.performItemClick(null, 0, 0);
        // The failed check opens the delete offer asynchronously, so the test waits for that
        // dialog to show.
        waitFor(() -> list.confirmSharedDeleteDialog.isShowing());
        list.confirmSharedDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.shareAdapter.getCount());
        assertFalse(new File(PrefsAccessor.getPrefsPath(context) + "nasshare_preference0.xml").exists());
    }

    @Test
    public void nasReachedByNameAsksToAgreeToANewPrivacyPolicyBeforeOpening() throws Exception {
        // Serves a policy version file from the rule's site folder; its version 2.0 differs from
        // the one agreed to, which is none.
        new File(standIn.site, "privacy").mkdirs();
        Files.writeString(new File(standIn.site, "privacy/version.json").toPath(),
                "{\"version\":2.0,\"last_modified\":\"2024/04/01\",\"notice_period\":\"2024/04/30\"}");
        // This NAS is reached by NAS_NAME, with the user in deviceId, the password in mountPath,
        // and encrypted, passiveMode and verifySsl all turned on.
        Nas home = storeNas(0, "Home", NasStandInRule.NAS_NAME);
        home.deviceId = NasStandInRule.USER;
        home.mountPath = NasStandInRule.PASSWORD;
        home.encrypted = home.passiveMode = home.verifySsl = true;
        home.save(context, home.getFileName());

        NasListFragment list = openNasList();
        list.nasListView.performItemClick(null, 0, 0);
        // the version file differs from the agreed one (none yet): the policy is shown, the NAS stays closed
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && WebAccessApplication.updateAvailable);
        assertEquals(2.0, WebAccessApplication.remoteVersion, 0.0);
        // While the policy dialog is open, the NAS list is still what the screen shows.
        assertTrue(list.isNasListShown());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reloading the settings from disk shows that the agreed version was saved.
        WebAccessApplication.loadAppSettings(context);
        assertEquals(2.0, WebAccessApplication.settings.privacyPolicyVersion, 0.0);

        // agreed: the next tap opens the NAS's file list
        list.nasListView.performItemClick(null, 0, 0);
        idle();
        // The tap navigated to the file list destination.
        assertEquals(R.id.navi_file_list, NavHostFragment.findNavController(list).getCurrentDestination().getId());
        // let the file list finish its first load on the stand-in
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linksWithNasNamesRegisterEachNasThatOpensThroughTheLookup() throws Exception {
        // Gives the server a second name, "office", so that two names can be looked up.
        standIn.server.name("office");
        // the system's part: binding the transfer service the portal starts
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WebAccessService.class),
                WebAccessApplication.webAccessService.onBind(new Intent(context, WebAccessService.class)));
        // Each link opens the portal, which imports a NAS by that name; none of the portals is
        // kept.
        for (String nasName : new String[]{NasStandInRule.NAS_NAME, "office"}) {
            Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "spnavigator://navigator.example/?name=My%20" + nasName + "&nas_name=" + nasName
                            + "&user=user&password=secret&auto_login=1"))).setup();
        }

        NasListFragment list = openNasList();
        assertEquals(2, list.nasAdapter.getCount());
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("My " + NasStandInRule.NAS_NAME + "\n"));
        assertTrue(rowText(list, 1), rowText(list, 1).startsWith("My office\n"));
        // The second NAS is stored with hostAddress "office", the name from its link.
        assertEquals("office", ((Nas) WebAccessApplication.getStorageList().get(1)).hostAddress);

        // agreed to the privacy policy before: the tap opens the NAS
        WebAccessApplication.settings.privacyPolicyVersion = 1.0;
        WebAccessApplication.saveAppSettings();
        list.nasListView.performItemClick(null, 1, 1);
        // The file list must appear as the primary fragment and finish loading a non-empty listing
        // from the server.
        waitFor(() -> {
            Fragment host = controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            return shown instanceof FileListFragment && ((FileListFragment) shown).viewModel.files != null
                    && !((FileListFragment) shown).viewModel.files.isEmpty();
        });
        Fragment host = controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        FileListFragment top = (FileListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The first entry of the server's top folder is "share".
        assertEquals("share", top.viewModel.files.get(0).getName());
    }

    @Test
    public void firstStartScreenRegistersNasByName() {
        NasListFragment list = openNasList();
        Dialog screen = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.NasNameEditText)).setText("ab");
        // A name of two characters is refused: the screen stays open, and an alert explains the
        // refusal.
        screen.findViewById(R.id.btnNext).performClick();
        // too short for the lookup service: refused, nothing saved
        assertTrue(screen.isShowing());
        latestAlert().dismiss();
        ((EditText) screen.findViewById(R.id.NasNameEditText)).setText("my nas");
        ((EditText) screen.findViewById(R.id.userNameEditText)).setText("bob");
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText("pw");
        screen.findViewById(R.id.checkbox_password).performClick();
        screen.findViewById(R.id.btnNext).performClick();
        // With valid input the screen closes, and a confirm alert follows.
        assertFalse(screen.isShowing());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, list.nasAdapter.getCount());
        Nas nas = (Nas) WebAccessApplication.getStorageList().get(0);
        // The space typed in "my nas" is dropped from the saved address.
        assertEquals("mynas", nas.getAddress());
        assertEquals("bob", nas.deviceId);
        assertEquals("pw", nas.mountPath);
        assertTrue(nas.verifySsl);
    }

    @Test
    public void draggingANasReordersTheSavedList() {
        storeNas(0, "First", "first");
        storeNas(1, "Second", "second");
        NasListFragment list = openNasList();
        assertTrue(rowText(list, 0).startsWith("First"));
        // The rows exist as list children after setup's layout, so their positions are known.
        View row0 = list.nasListView.getChildAt(0);
        View row1 = list.nasListView.getChildAt(1);
        float x = row0.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // Presses on the first row and waits one second so that the long press begins the drag,
        // then moves to the second row and releases there.
        list.nasListView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, row0.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.nasListView.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_MOVE, x, row1.getTop() + 5, 0));
        list.nasListView.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x, row1.getTop() + 5, 0));
        idle();

        assertTrue(rowText(list, 0).startsWith("Second"));
        // Reloading the list from disk shows that the new order was saved.
        WebAccessApplication.loadStorageList(context);
        assertEquals("Second", WebAccessApplication.getStorageList().get(0).getDisplayName());
        assertEquals("First", WebAccessApplication.getStorageList().get(1).getDisplayName());
    }
}
