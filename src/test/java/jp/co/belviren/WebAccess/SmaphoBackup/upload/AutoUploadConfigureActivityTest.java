/*
 * Drives the auto-upload wizard end to end under Robolectric, against the NAS server that
 * NasStandInRule runs. The path goes from the settings screen into the wizard, through NAS choice
 * and login, to the folder picker and the final page. It then reloads the backup storage from disk
 * to check what was stored. setUp resets the application's static storage and backup state, writes
 * one NAS preference file and fakes the phone state the wizard checks; background tasks are
 * awaited by pumping the main looper through waitFor. One test checks that a wrong password leaves
 * nothing configured, and another edits the detailed backup settings of an already configured NAS
 * and checks them after a reload.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import app.autoupload.BackupPreferenceFragment;
import app.prefs.PrefsAccessor;
import app.ui3.AppPreferenceFragment;
import jp.co.belviren.WebAccess.FileExplorer.AppPrefActivity;
import jp.co.belviren.WebAccess.FileExplorer.preference.ButtonPreference;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import storage.BackupConfig;
import testsupport.NasStandInRule;

/**
 * The auto-upload wizard opened from the settings: choose the registered NAS, log in as its user,
 * choose the backup folder on it, finish.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadConfigureActivityTest {

    /**
     * The rule starts the server before each test and stops it after, so every test gets a fresh
     * share folder and, by default, a fresh free port.
     */
    @Rule
    public final NasStandInRule standIn = new NasStandInRule();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Path of the single NAS preference file written in setUp; the first test compares it with the
     * file name of the reloaded backup storage.
     */
    private String nasFile;

    @Before
    public void setUp() {
        // These statics belong to the application class and survive between tests in the same JVM,
        // so each is reset before the wizard reads them.
        WebAccessApplication.storageList = new ArrayList<>();
        WebAccessApplication.shareStorageList = new ArrayList<>();
        WebAccessApplication.backupStorage = null;
        WebAccessApplication.backupPending = false;
        // Cleared so a path left by an earlier test cannot make the wizard or loadBackupStorage
        // see an existing backup folder.
        BackupConfig.backupPath = "";
        String prefs = PrefsAccessor.getPrefsPath(context);
        new File(prefs).mkdirs();
        // the NAS as the user registered it, without a remembered login
        Nas nas = standIn.nas();
        // Named like the numbered files the storage loader reads, so the wizard's NAS list has
        // this one entry at position 0.
        nasFile = prefs + "nas_preference0.xml";
        nas.file = new File(nasFile);
        nas.fileName = nasFile;
        nas.save(context, nasFile);
        // what the wizard needs from the phone: Wi-Fi, location, notifications, all-files access
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        // Registers this package under the process uid, so the uid and package pair passed to the
        // AppOps shadow below belongs to this app.
        shadowOf(context.getPackageManager()).setPackagesForUid(Process.myUid(), context.getPackageName());
        // MODE_ALLOWED for MANAGE_EXTERNAL_STORAGE is what reports all-files access as granted.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // External storage is reported as mounted, with one added directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is enabled and connected with SSID "home"; the info has to be set on the manager's
        // shadow for getConnectionInfo to return it.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Runs every task queued on the main looper so far; Robolectric's paused looper does not run
     * posted work on its own.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the tasks work on background threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep each, so about 10 seconds pass before the wait
        // gives up.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last idle, so a result posted during the final sleep is still seen before the
        // timeout assertion.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Casting to the AndroidX AlertDialog throws ClassCastException if the latest dialog is of
     * another type.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Settings -> auto-upload -> the wizard, then its first page: choose the NAS and log in. */
    private AutoUploadConfigureActivity openWizardAndLogIn(String password) throws InterruptedException {
        // setup() runs create, start and resume, so the preference fragment is attached before it
        // is looked up.
        AppPrefActivity settings = Robolectric.buildActivity(AppPrefActivity.class).setup().get();
        AppPreferenceFragment fragment = (AppPreferenceFragment)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("AutoUpload").performClick();
        // Robolectric only records the started intent; the wizard is then built from that intent
        // so it gets the same extras.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AutoUploadConfigureActivity.class.getName(), intent.getComponent().getClassName());
        AutoUploadConfigureActivity wizard = Robolectric.buildActivity(AutoUploadConfigureActivity.class, intent)
                .setup().get();

        // Flipper child 0 is the start page; enabling moves to child 1, the NAS list.
        wizard.enableButton.performClick();
        idle();
        assertEquals(1, wizard.viewFlipper.getDisplayedChild());
        // Position 0 is the NAS saved in setUp; choosing it opens the login page, child 2.
        wizard.nasListView.performItemClick(null, 0, 0);
        assertEquals(2, wizard.viewFlipper.getDisplayedChild());
        wizard.userField.setText(NasStandInRule.USER);
        wizard.passwordField.setText(password);
        wizard.loginButton.performClick();
        // Taken right after the click, so the wait below skips this dialog and ends only when a
        // different AlertDialog, the login outcome, appears.
        final Dialog shown = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != shown
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return wizard;
    }

    @Test
    public void wizardWithNasUserAndFolderSavesTheBackupSetting() throws InterruptedException {
        AutoUploadConfigureActivity wizard = openWizardAndLogIn(NasStandInRule.PASSWORD);

        // logged in: the wizard asks for the folder and opens the folder picker on the NAS
        AlertDialog ask = latestAlert();
        // Confirming starts FolderSelectActivity for a result, which is read back below as the
        // next intent started for a result.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(FolderSelectActivity.class.getName(), pick.getComponent().getClassName());
        FolderSelectActivity picker = Robolectric.buildActivity(FolderSelectActivity.class, pick).setup().get();
        // The picker loads its folder list on a background thread, and the share root "share"
        // comes first.
        waitFor(() -> picker.folders != null && picker.folders.size() > 0);
        assertEquals("share", picker.folders.get(0).name);

        // the share is chosen and saved
        ListView list = picker.findViewById(R.id.listViewFolderSelect);
        View row = list.getAdapter().getView(0, null, list);
        // Clicking the row's view tagged "parent" selects that folder; select_button then finishes
        // with RESULT_OK and SELECT_PATH "/share".
        row.findViewWithTag("parent").performClick();
        picker.findViewById(R.id.select_button).performClick();
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("/share", shadowOf(picker).getResultIntent().getStringExtra("SELECT_PATH"));

        // back in the wizard: the last page names the NAS and the folder; done saves it
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        // The folder name from the app settings is appended under the chosen share; for example,
        // "/share" and "Phone" give "/share/Phone".
        String folder = "/share/" + WebAccessApplication.settings.autoUploadFolderName;
        // The finish page is the flipper's last child, whatever the page count.
        assertEquals(wizard.viewFlipper.getChildCount() - 1, wizard.viewFlipper.getDisplayedChild());
        assertEquals(folder, ((TextView) wizard.findViewById(R.id.upload_finish_path)).getText().toString());
        wizard.portalButton.performClick();
        idle();

        // stored: loading the NAS again gives the backup target, its login and the folder
        BackupConfig.backupPath = "";
        WebAccessApplication.loadBackupStorage(context);
        Nas saved = (Nas) WebAccessApplication.backupStorage;
        assertNotNull(saved);
        assertEquals(nasFile, saved.fileName);
        assertEquals(2, saved.backupState);
        // deviceId carries the user and mountPath the password, the same way NasStandInRule.nas()
        // sets them.
        assertEquals(NasStandInRule.USER, saved.deviceId);
        assertEquals(NasStandInRule.PASSWORD, saved.mountPath);
        assertTrue(saved.photoBackup);
        assertEquals(folder, BackupConfig.backupPath);
    }

    @Test
    public void wrongPasswordIsRefused() throws InterruptedException {
        AutoUploadConfigureActivity wizard = openWizardAndLogIn("wrong");

        AlertDialog refused = latestAlert();
        assertEquals(wizard.getString(R.string.autoupdown_config_login_fail),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // still on the login page, and nothing was set up for backup
        assertEquals(2, wizard.viewFlipper.getDisplayedChild());
        // Reloading from disk shows that no backup target was written.
        WebAccessApplication.loadBackupStorage(context);
        assertNull(WebAccessApplication.backupStorage);
        assertNull(WebAccessApplication.getBackupStorageSetting(wizard));
    }

    @Test
    public void detailedSettingsAreSaved() throws InterruptedException {
        // a NAS set up by the wizard: backup target with its folder
        WebAccessApplication.loadStorageList(context);
        Nas nas = (Nas) WebAccessApplication.getStorageList().get(0);
        nas.deviceId = NasStandInRule.USER;
        nas.mountPath = NasStandInRule.PASSWORD;
        nas.backupState = 2;
        nas.photoBackup = true;
        // Set before saving because the backup path is written into the NAS file and read back
        // into this static on load.
        BackupConfig.backupPath = "/share/Phone";
        nas.save(context, nasFile);
        // The share and the folder name are kept separately in the app settings and saved, so the
        // wizard reads them from there.
        WebAccessApplication.loadAppSettings(context);
        WebAccessApplication.settings.autoUploadStorageName = "/share";
        WebAccessApplication.settings.autoUploadFolderName = "Phone";
        WebAccessApplication.saveAppSettings();
        WebAccessApplication.loadBackupStorage(context);

        // Built without an intent, so the wizard opens on the NAS that is already configured.
        AutoUploadConfigureActivity wizard = Robolectric.buildActivity(AutoUploadConfigureActivity.class).setup().get();
        wizard.detailSettingLayout.performClick();
        Intent open = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(BackupPrefActivity.class.getName(), open.getComponent().getClassName());
        BackupPrefActivity screen = Robolectric.buildActivity(BackupPrefActivity.class, open).setup().get();
        idle();
        BackupPreferenceFragment settings = (BackupPreferenceFragment)
                screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The folder preference's summary shows the saved path.
        assertEquals("/share/Phone", settings.backupFolderPref.getSummary().toString());

        // every hour, music too; saved with the button
        settings.intervalPref.callChangeListener("60");
        settings.musicPref.callChangeListener(true);
        // the network list takes each entry and shows it; mobile only is kept
        String[] networks = context.getResources().getStringArray(R.array.pref_network);
        // Visits 2, 1 and then 0, so every entry's summary is checked and the last one, 0, is what
        // gets saved.
        for (int value : new int[]{2, 1, 0}) {
            settings.networkPref.callChangeListener(Integer.toString(value));
            idle();
            assertEquals(networks[value], settings.networkPref.getSummary().toString());
        }
        ((ButtonPreference) settings.findPreference("ok")).clickListener.onClick(null);
        waitFor(screen::isFinishing);
        // No data intent is passed: RESULT_OK alone reports that the screen saved.
        shadowOf(wizard).receiveResult(open, Activity.RESULT_OK, null);
        idle();

        // Cleared again, so the folder check below reads from storage.
        BackupConfig.backupPath = "";
        WebAccessApplication.loadBackupStorage(context);
        Nas saved = (Nas) WebAccessApplication.backupStorage;
        assertNotNull(saved);
        assertTrue(saved.intervalEnabled);
        assertEquals(60, saved.intervalValue);
        assertTrue(saved.musicBackup);
        assertTrue(saved.photoBackup);
        assertEquals(0, saved.networkType);
        assertEquals("/share/Phone", BackupConfig.backupPath);
    }
}
