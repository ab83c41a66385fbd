/*
 * Robolectric test of the settings screen opened from the portal menu. It picks a slideshow
 * interval and a background through the preference fragment's change listeners and confirms with
 * the OK button. It then checks the choices three ways: reloaded from the settings file, applied
 * as the night mode when the portal resumes, and shown again by a newly built settings screen.
 * setUp binds WebAccessService before any activity is built.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ui3.AppPreferenceFragment;
import jp.co.belviren.WebAccess.FileExplorer.preference.ButtonPreference;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * "Settings" from the portal: the choices are saved to the app settings and read back where they
 * are used.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPrefActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The system's part: binding the transfer service the portal starts.
        WebAccessService service = Robolectric.setupService(WebAccessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebAccessService.class),
                service.onBind(new Intent(app, WebAccessService.class)));
        // Written to the settings file as well as to memory, since the test later reloads the
        // settings from that file.
        WebAccessApplication.settings.firstStartingWithWelcomeView = false;
        WebAccessApplication.saveAppSettings();
    }

    @Test
    public void slideshowIntervalAndBackgroundAreSavedAndUsed() {
        ActivityController<PortalActivity> portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Position 3 of the portal list is expected to start AppPrefActivity; the started intent
        // is checked next and reused to build the settings screen.
        portal.get().portalList.performItemClick(null, 3, 3);
        Intent intent = shadowOf(portal.get()).getNextStartedActivity();
        assertEquals(AppPrefActivity.class.getName(), intent.getComponent().getClassName());
        AppPrefActivity settings = Robolectric.buildActivity(AppPrefActivity.class, intent).setup().get();
        AppPreferenceFragment fragment = fragment(settings);

        // callChangeListener runs the preference's change listener as if the value were picked;
        // values are strings, so "5" is later read back as the int 5.
        fragment.slideshowIntervalPreference.callChangeListener("5");
        fragment.backgroundPreference.callChangeListener("1");
        ((ButtonPreference) fragment.findPreference("ok")).clickListener.onClick(null);
        // OK must finish the settings activity; the stored values are checked below.
        assertTrue(settings.isFinishing());

        // Stored: a fresh load from the settings file gives the new values.
        WebAccessApplication.loadAppSettings(RuntimeEnvironment.getApplication());
        assertEquals(5, WebAccessApplication.settings.slideshowInterval);
        assertEquals(1, WebAccessApplication.settings.background);
        assertFalse(WebAccessApplication.settings.backgroundSystemDefault);

        // Back on the portal the light theme is applied.
        portal.pause().resume();
        // Pausing and resuming the portal is what lets it reapply the theme; background 1 is
        // expected to give MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Settings opened again show the saved choices.
        AppPreferenceFragment again = fragment(Robolectric.buildActivity(AppPrefActivity.class).setup().get());
        // Built without an intent this time, so the shown values can only come from the stored
        // settings.
        assertEquals("5", again.slideshowIntervalPreference.getValue());
        assertEquals("1", again.backgroundPreference.getValue());
    }

    private static AppPreferenceFragment fragment(AppPrefActivity activity) {
        // The preference fragment is looked up in the activity's content container and cast.
        return (AppPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
