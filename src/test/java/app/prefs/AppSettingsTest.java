/*
 * Tests the settings round trip through WebAccessApplication. loadAppSettings fills the static
 * settings object from the package's preferences file, saveAppSettings writes it back, and
 * PrefsAccessor parses the file. noSettingsFile deletes that file before each test, so every test
 * starts without one.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belviren.WebAccess.WebAccessApplication;

/** The app settings file: saved and loaded back, and what a broken file gives. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File file;

    @Before
    public void noSettingsFile() {
        // The prefs folder plus "<package>_preferences.xml", the file that loadAppSettings reports
        // as prefsPath.
        file = new File(PrefsAccessor.getPrefsPath(context) + context.getPackageName() + "_preferences.xml");
        file.delete();
    }

    @Test
    public void settingsAreSavedAndLoadedBack() {
        // Loading first creates the settings object whose fields are then set.
        WebAccessApplication.loadAppSettings(context);
        AppSettings settings = WebAccessApplication.settings;
        settings.listViewStyle = 1;
        settings.imageSize = new Pair<>(640, 480);
        settings.slideshowInterval = 5;
        settings.backgroundSystemDefault = false;
        settings.privacyPolicyVersion = 1.5;
        settings.sdCardRootDirectory = "content://tree/primary";
        settings.autoUploadFolderName = "phone";
        WebAccessApplication.saveAppSettings();

        // Clearing the static object means the values checked below can only come from the file.
        WebAccessApplication.settings = null;
        WebAccessApplication.loadAppSettings(context);
        AppSettings loaded = WebAccessApplication.settings;
        assertEquals(1, loaded.listViewStyle);
        assertEquals(Integer.valueOf(640), loaded.imageSize.first);
        assertEquals(Integer.valueOf(480), loaded.imageSize.second);
        assertEquals(5, loaded.slideshowInterval);
        assertFalse(loaded.backgroundSystemDefault);
        assertEquals(1.5, loaded.privacyPolicyVersion, 0.0);
        assertEquals("content://tree/primary", loaded.sdCardRootDirectory);
        assertEquals("phone", loaded.autoUploadFolderName);
        assertEquals(file.getPath(), loaded.prefsPath);
        // the install number and date are made once and then kept
        int appNo = loaded.appNo;
        // The install number must lie between 1 and 100000000.
        assertTrue(appNo > 0 && appNo <= 100000000);
        assertFalse(loaded.registeredDate.isEmpty());
        // A second load must keep that same number.
        WebAccessApplication.loadAppSettings(context);
        assertEquals(appNo, WebAccessApplication.settings.appNo);
    }

    @Test
    public void aBrokenSettingsFileGivesTheDefaults() throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            // Truncated XML: one complete entry with the non-numeric value "x", then a cut inside
            // a boolean tag.
            w.write("<?xml version='1.0' encoding='utf-8' ?>\n<map>\n<string name=\"ListViewStyle\">x</string>\n<boolean name=");
        }
        // At most the one entry before the cut is kept by the parser.
        assertTrue(PrefsAccessor.loadPrefFile(file.getPath()).items.size() <= 1);
        WebAccessApplication.loadAppSettings(context);
        AppSettings loaded = WebAccessApplication.settings;
        // The unparsable "x" gives way to the default 0, the interval to 10, and the first-start
        // flag is set.
        assertEquals(0, loaded.listViewStyle);
        assertEquals(10, loaded.slideshowInterval);
        assertTrue(loaded.firstStarting);
        // a fresh install number is made and written back
        assertTrue(loaded.appNo > 0);
        assertTrue(PrefsAccessor.loadPrefFile(file.getPath()).getInt("AppNo", 0) == loaded.appNo);

        // no file at all: nothing to read, the loader gives an empty group
        assertEquals(0, PrefsAccessor.loadPrefFile(file.getPath() + ".missing").items.size());
    }
}
