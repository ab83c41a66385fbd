/*
 * Robolectric tests of the app's start: the splash handing over to PortalActivity, the welcome
 * pages and the menu, a share intent with nothing in it, spnavigator links that import a NAS, and
 * the privacy-policy agreement dialog. resetAppState must run before each test: it clears the
 * WebAccessApplication statics and binds a WebAccessService built here. fetchPrivacyPolicyVersion
 * calls the app's own version fetch against the rule's server and polls updateAvailable until it
 * takes the expected value.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SplashActivity;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import testsupport.NasStandInRule;

/** The start: launcher, splash, portal menu, and the links other apps open the portal with. */
@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {

    /**
     * Serves files from its site folder on a local port; the privacy test puts the version file
     * there.
     */
    @Rule
    public NasStandInRule standIn = new NasStandInRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetAppState() {
        // the application's statics outlive each test's Application object
        WebAccessApplication.currentNas = null;
        // updateAvailable and privacyPolicyAgreed are cleared so that one test's policy state does
        // not show a dialog in another.
        WebAccessApplication.updateAvailable = false;
        WebAccessApplication.privacyPolicyAgreed = false;
        // the system's part: binding the transfer service the portal starts
        WebAccessService service = Robolectric.setupService(WebAccessService.class);
        // The binder from onBind is returned for the service's component name when the portal
        // binds to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WebAccessService.class), service.onBind(new Intent(context, WebAccessService.class)));
    }

    @Test
    public void startShowsWelcomeOnceThenMenu() {
        // The launch intent comes from the manifest's launcher entry, which must resolve to
        // SplashActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Moves the clock forward one second so the splash's delayed start of the portal runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());

        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, next).setup().get();
        // first start: the welcome pages cover the menu until skipped, and stay away afterwards
        assertEquals(View.VISIBLE, portal.portalController.flipper.getVisibility());
        assertEquals(View.INVISIBLE, portal.findViewById(R.id.portal_menu).getVisibility());
        portal.findViewById(R.id.infoskip_btn_1).performClick();
        assertEquals(View.GONE, portal.portalController.flipper.getVisibility());
        assertEquals(View.VISIBLE, portal.findViewById(R.id.portal_menu).getVisibility());
        assertEquals(context.getString(R.string.portal_title), portal.getSupportActionBar().getTitle());
        // Reloading from disk shows that the skip was saved, so the welcome pages stay away on the
        // next start.
        WebAccessApplication.loadAppSettings(context);
        assertFalse(WebAccessApplication.settings.firstStartingWithWelcomeView);

        ListAdapter menu = portal.portalList.getAdapter();
        List<String> entries = new ArrayList<>();
        // Only enabled positions are collected, so any entries the adapter marks disabled are left
        // out of the expected titles.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.isEnabled(i)) {
                entries.add(((PortalActivity.MenuItem2) menu.getItem(i)).title);
            }
        }
        assertEquals(List.of("NAS", "My files", "Settings", "Transfer history", "Help"), entries);

        // Position 0, the NAS entry, starts FileViewActivity.
        portal.portalList.performItemClick(null, 0, 0);
        assertEquals(FileViewActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShareWithNothingToSendClosesThePortal() {
        WebAccessApplication.settings.firstStartingWithWelcomeView = false;
        WebAccessApplication.saveAppSettings();
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        // An ACTION_SEND intent with no content makes the portal finish itself at once.
        assertTrue(portal.isFinishing());
    }

    @Test
    public void navigatorLinkImportsNasOnceAndOpensNasList() {
        WebAccessApplication.settings.firstStartingWithWelcomeView = false;
        WebAccessApplication.saveAppSettings();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("spnavigator://navigator.example/"
                + "?name=Home&host_name=nas.example&port_no=9000&nas_icon=ic_nas&user=admin&password=secret&auto_login=1"));

        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, link).setup().get();
        // The imported link goes straight on to the NAS list in FileViewActivity.
        assertEquals(FileViewActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());

        // the same link again finds the NAS already registered
        portal.onNewIntent(link);
        WebAccessApplication.loadStorageList(context);
        assertEquals(1, WebAccessApplication.getStorageList().size());
        Nas nas = (Nas) WebAccessApplication.getStorageList().get(0);
        assertEquals("Home", nas.getDisplayName());
        assertTrue(nas.useCustomUrl);
        // host_name becomes baseUrl, port_no the port string, user deviceId and password
        // mountPath.
        assertEquals("nas.example", nas.baseUrl);
        assertEquals("9000", nas.port);
        assertEquals("admin", nas.deviceId);
        assertEquals("secret", nas.mountPath);
        assertTrue(nas.verifySsl);

        // a web page's link (BROWSABLE) reaches no import; the portal's own app link still opens
        assertTrue(context.getPackageManager().queryIntentActivities(
                new Intent(link).setComponent(null).addCategory(Intent.CATEGORY_BROWSABLE), 0).isEmpty());
        assertEquals(1, context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://nasportal.example/nas")).addCategory(Intent.CATEGORY_BROWSABLE), 0).size());
    }

    @Test
    public void privacyPolicyDialogForNewVersionUntilAgreed() throws Exception {
        WebAccessApplication.settings.firstStartingWithWelcomeView = false;
        WebAccessApplication.saveAppSettings();
        File version = new File(standIn.site, "privacy/version.json");
        version.getParentFile().mkdirs();
        // Version 2.0 differs from the agreed version, so the fetch below must report an update.
        Files.writeString(version.toPath(), "{\"version\":2.0,\"last_modified\":\"2024-04-01\",\"notice_period\":\"30\"}");

        fetchPrivacyPolicyVersion(true);
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button agree = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Agree stays disabled until the policy link has been opened.
        assertFalse(agree.isEnabled());
        // the policy must be opened before the user can agree
        dialog.findViewById(R.id.privacy_policy_link_label).performClick();
        Intent browser = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(agree.isEnabled());
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        WebAccessApplication.loadAppSettings(context);
        assertEquals(2.0, WebAccessApplication.settings.privacyPolicyVersion, 0);
        // After agreeing to 2.0 the same file no longer counts as an update, so the next portal
        // shows no new dialog and the latest dialog is still the old one.
        fetchPrivacyPolicyVersion(false);
        Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Fetches the version file from the stand-in as the app does, and waits for the answer. */
    private void fetchPrivacyPolicyVersion(boolean expectUpdate) throws InterruptedException {
        // updateAvailable starts at the opposite of the expected value, so the loop can tell when
        // the fetch has finished; it waits up to 100 times 50 ms, about 5 seconds, before the
        // assertion.
        WebAccessApplication.updateAvailable = !expectUpdate;
        WebAccessApplication.fetchPrivacyPolicyVersion(standIn.url() + "/privacy/version.json");
        for (int i = 0; i < 100 && WebAccessApplication.updateAvailable != expectUpdate; i++) {
            Thread.sleep(50);
        }
        assertEquals(expectUpdate, WebAccessApplication.updateAvailable);
    }
}
