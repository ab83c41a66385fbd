/*
 * Tests the NAS settings update screen against an update site served by NasStandInRule. Each test
 * opens the screen as a user would, from the settings fragment's PreferenceUpdate entry. It then
 * writes update files under standIn.site and taps the update button. The outcome is the message of
 * the first dialog shown other than the progress dialog. Effects are checked on
 * WebAccessApplication's preferenceManager and iconLoader and on the icon files that
 * NasPreferenceUpdater stores.
 */
package jp.co.belviren.WebAccess.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.nas.preference.NasPreferenceUpdater;
import app.ui3.AppPreferenceFragment;
import jp.co.belviren.WebAccess.FileExplorer.AppPrefActivity;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;
import testsupport.NasStandInRule;

/**
 * Settings > NAS settings update against the stand-in update server: the new icon list and icons
 * are taken; a zip whose MD5 does not match the definition is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUpdateActivityTest {
    /**
     * Built with LOOKUP_PORT, unlike the no-argument rule of the other tests; its site folder is
     * where write() puts the update files.
     */
    @Rule
    public NasStandInRule standIn = new NasStandInRule(NasStandInRule.LOOKUP_PORT);

    /**
     * A 2.0.0 icon list with one entry, whose iconName, caption and key are ic_newbox, New box and
     * newbox; the tests look the icon up by these values.
     */
    private static final String NEW_LIST = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<callarel_preference>\n"
            + "<version>2.0.0</version>\n"
            + "<nas><iconName>ic_newbox</iconName><iconCaption>New box</iconCaption><keyString>newbox</keyString></nas>\n"
            + "</callarel_preference>\n";

    @Test
    public void anUpdateReplacesTheIconList() throws IOException {
        // The app's own check at start has found nothing new by the time the screen is open.
        PreferenceUpdateActivity screen = openFromSettings();
        serve(NEW_LIST);

        String message = update(screen);

        // After success, the preference list, the image version and the screen's version text all
        // read 2.0.0, and the icon png is stored under that version.
        assertEquals(screen.getString(R.string.preference_update_message_update_completed), message);
        assertEquals("2.0.0", WebAccessApplication.preferenceManager.getVersion().value);
        assertEquals("New box", WebAccessApplication.preferenceManager.findIcon("newbox").caption);
        assertEquals("2.0.0", WebAccessApplication.iconLoader.imageVersion.value);
        assertTrue(NasPreferenceUpdater.getIconFile(screen, "2.0.0", "ic_newbox").isFile());
        assertEquals("2.0.0", screen.versionText.getText().toString());
    }

    @Test
    public void aZipWithAWrongMd5IsRefused() throws IOException {
        PreferenceUpdateActivity screen = openFromSettings();
        serve(NEW_LIST);
        // The base URL of the files that write() and serve() put under update/ in the site folder.
        String base = standIn.url() + "/update";
        // Replaces version.xml so that it points at the zip under base with the size and
        // md5checksum given here; the test expects the update to end in failure.
        write("update/version.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version_information>\n"
                + "<nas_icon_preference_information><version>2.0.0</version>"
                + "<binary_url>" + base + "/CallaRelPreference.zip</binary_url><size>0</size>"
                + "<md5checksum>00000000000000000000000000000000</md5checksum></nas_icon_preference_information>\n"
                + "<nas_images_information><version>2.0.0</version><binary_url>" + base + "/images</binary_url>"
                + "</nas_images_information>\n</version_information>\n");

        String message = update(screen);

        assertEquals(screen.getString(R.string.preference_update_message_update_failed), message);
        // Nothing from the new list is taken: the version remains 1.0.0, newbox is unknown, and no
        // CallaRelPreference.xml is left in the icon root.
        assertEquals("1.0.0", WebAccessApplication.preferenceManager.getVersion().value);
        assertNull(WebAccessApplication.preferenceManager.findIcon("newbox"));
        assertFalse(new File(NasPreferenceUpdater.getIconRootDir(screen), "CallaRelPreference.xml").exists());
    }

    @Test
    public void aDefinitionWithoutAnImageVersionIsUpToDate() throws IOException {
        PreferenceUpdateActivity screen = openFromSettings();
        // Names version 1.0.0 and gives an empty images element, and the screen is expected to
        // report that no update is needed.
        write("update/version.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version_information>\n"
                + "<nas_icon_preference_information><version>1.0.0</version></nas_icon_preference_information>\n"
                + "<nas_images_information></nas_images_information>\n</version_information>\n");

        assertEquals(screen.getString(R.string.preference_update_message_not_need_update), update(screen));
    }

    /** Settings > "NAS settings update". */
    private PreferenceUpdateActivity openFromSettings() {
        // Builds the settings screen and clicks its PreferenceUpdate entry, which records the
        // intent of the activity it starts.
        AppPrefActivity settings = Robolectric.buildActivity(AppPrefActivity.class).setup().get();
        AppPreferenceFragment fragment = (AppPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("PreferenceUpdate").performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PreferenceUpdateActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started activities, so the update screen is built from that
        // same intent.
        return Robolectric.buildActivity(PreferenceUpdateActivity.class, intent).setup().get();
    }

    /** Taps "Update now" and waits for the result dialog; returns its message. */
    private static String update(PreferenceUpdateActivity screen) {
        // Polls for up to 20 seconds, idling the main looper every 50 ms. It waits for a showing
        // dialog other than the progress dialog taken right after the click. An interrupt is
        // rethrown as IllegalStateException, and a timeout is reported as an AssertionError.
        screen.updateButton.performClick();
        Dialog progress = screen.progressDialog;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != progress && latest != null && latest.isShowing()) {
                return ((TextView) latest.findViewById(android.R.id.message)).getText().toString();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no result");
    }

    /** The new icon list on the update server, with a png for each icon. */
    private void serve(String list) throws IOException {
        // The list goes to update/CallaRelPreference.xml, and the icon is named after the list's
        // iconName.
        write("update/CallaRelPreference.xml", list);
        File png = new File(standIn.site, "update/images/ic_newbox.png");
        png.getParentFile().mkdirs();
        // A 1x1 PNG.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
    }

    private void write(String path, String text) throws IOException {
        // Creates missing parent folders and writes the text as UTF-8, replacing any file already
        // there.
        File f = new File(standIn.site, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
