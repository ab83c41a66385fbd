package app.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.activity.LogHistoryActivity;
import app.history.HistoryManager;
import app.prefs.PrefsAccessor;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.service.BackupService;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import storage.BackupConfig;
import testsupport.NasStandInRule;

/**
 * Backing the phone's photos up to the NAS folder set in the wizard: "back up now" from the
 * wizard, the timed run through the alarm, receiver and service, and the backup log.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSyncTaskTest {

    @Rule
    public final NasStandInRule standIn = new NasStandInRule();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Static because the static nested provider reads it. setUp assigns it before writing the
     * photos, so the provider can only be queried once setUp has run.
     */
    private static File camera;

    /** The phone's media index: the photos in the camera folder; no music or videos. */
    public static final class CameraMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns a cursor with the path and size columns. Only the external
            // images URI gets rows, one per file in the camera folder, so audio and video queries
            // come back empty.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE});
            // listFiles gives null when the folder cannot be listed; that case also leaves the
            // cursor empty instead of failing.
            File[] photos = camera.listFiles();
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) && photos != null) {
                for (File photo : photos) {
                    // The size is the file's byte length: 11 for "first photo" and 26 for "second
                    // photo, a bit longer".
                    cursor.addRow(new Object[]{photo.getPath(), photo.length()});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The index is read-only here: inserts give no URI and delete or update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Static application state outlives a single test in the same JVM. The lists, the pending
        // flag and the history are reset, so backUpNow counts new log entries from an empty
        // baseline.
        WebAccessApplication.storageList = new ArrayList<>();
        WebAccessApplication.shareStorageList = new ArrayList<>();
        WebAccessApplication.backupPending = false;
        HistoryManager.instance.entries.clear();
        // Mounted external storage with an "emulated" dir gives getExternalStorageDirectory a real
        // folder to hold DCIM/Camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("emulated");
        // Mapping the uid to this package lets the AppOpsManager shadow record all-files access as
        // allowed for it. Together with the granted permissions and the enabled network location
        // provider below, this sets up a device where the app was given these rights.
        shadowOf(context.getPackageManager()).setPackagesForUid(Process.myUid(), context.getPackageName());
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // mobile network only: the Wi-Fi radio is off
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Registers CameraMedia under the "media" authority used by MediaStore URIs, so the app's
        // media queries reach it.
        Robolectric.setupContentProvider(CameraMedia.class, "media");

        // Must be assigned before photo() writes into it and before any media query.
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        photo("a.jpg", "first photo");
        photo("b.jpg", "second photo, a bit longer");

        // the NAS as the wizard leaves it: backup target, photos, folder /share/Phone
        String prefs = PrefsAccessor.getPrefsPath(context);
        // The prefs folder may not exist yet in a fresh sandbox, and nas.save writes into it.
        new File(prefs).mkdirs();
        Nas nas = standIn.nas();
        String path = prefs + "nas_preference0.xml";
        nas.file = new File(path);
        nas.fileName = path;
        nas.encrypted = true;
        nas.passiveMode = true;
        nas.verifySsl = true;
        nas.backupState = 2;
        nas.photoBackup = true;
        nas.networkType = 0;
        nas.intervalEnabled = true;
        // The interval is enabled in the saved record; the timed test expects scheduleAutoBackup
        // to set an alarm for it.
        nas.intervalValue = 30;
        BackupConfig.backupPath = "/share/Phone";
        // Save first, then loadBackupStorage reads the stored targets back into the application.
        // In the other order the backup would see no target.
        nas.save(context, path);
        WebAccessApplication.loadBackupStorage(context);
    }

    private static File photo(String name, String text) throws IOException {
        File f = new File(camera, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private File onNas(String name) {
        return new File(standIn.folder, "share/Phone/DCIM/Camera/" + name);
    }

    /**
     * Runs the tasks queued on the paused main looper. Results that background work posts back
     * only take effect once this runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks up to 300 times with a 50 ms sleep between checks, about 15 seconds in all, idling
     * the main looper before each check. It then does one last idle and assert, which fails with
     * "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** "Back up now" in the wizard, confirmed, and run to its end. */
    private static void backUpNow(AutoUploadConfigureActivity wizard) throws InterruptedException {
        // Counted before the click so the wait looks for two entries beyond it. For example, after
        // a first run of 2 entries, it waits for 4.
        int logged = HistoryManager.instance.entries.size();
        wizard.startRightNowLayout.performClick();
        // The click opens a confirmation. The latest dialog shown is taken to be that
        // confirmation, and its positive button starts the run.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a run logs its start and its end
        waitFor(() -> HistoryManager.instance.entries.size() >= logged + 2 && !WebAccessApplication.backupPending);
    }

    private static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void backupNowUploadsThePhotosOnceAndTheLogListsTheRuns() throws Exception {
        // setup takes the wizard through create, start and resume so its views exist before the
        // click.
        AutoUploadConfigureActivity wizard = Robolectric.buildActivity(AutoUploadConfigureActivity.class).setup().get();

        backUpNow(wizard);
        assertArrayEquals(read(new File(camera, "a.jpg")), read(onNas("a.jpg")));
        assertArrayEquals(read(new File(camera, "b.jpg")), read(onNas("b.jpg")));
        // Once the run has ended, no temporary upload file may be left beside the photos.
        assertFalse(new File(onNas("a.jpg").getParentFile(), "WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz").exists());

        // a second run finds both photos on the NAS (same size) and sends neither again
        Files.write(onNas("a.jpg").toPath(), "FIRST PHOTO".getBytes(StandardCharsets.UTF_8));
        backUpNow(wizard);
        // "FIRST PHOTO" has the same 11 bytes as "first photo", so the sizes still match. Finding
        // the lowercase text here would mean the photo was sent again.
        assertEquals("FIRST PHOTO", new String(read(onNas("a.jpg")), StandardCharsets.UTF_8));

        // the log shows both runs, newest first
        LogHistoryActivity log = Robolectric.buildActivity(LogHistoryActivity.class).setup().get();
        ListAdapter rows = ((ListView) log.findViewById(R.id.listViewLog)).getAdapter();
        // Two runs, each logging a start and an end, give four rows.
        assertEquals(4, rows.getCount());
        // Every row carries the same message: the backup kind followed by the manual-start text.
        String manual = log.getString(R.string.log_kind_backup) + " " + log.getString(R.string.log_start_manual);
        // Newest first: the second run's end and start, then the first run's end and start.
        String[] expected = {log.getString(R.string.log_end), log.getString(R.string.log_start),
                log.getString(R.string.log_end), log.getString(R.string.log_start)};
        for (int i = 0; i < 4; i++) {
            HistoryManager.HistoryEntry entry = (HistoryManager.HistoryEntry) rows.getItem(i);
            assertEquals(expected[i], entry.source);
            assertEquals(manual, entry.message);
        }
    }

    @Test
    public void timedBackupAlarmRunsTheServiceWhichUploadsANewPhoto() throws Exception {
        // c.jpg is written after setUp, so it exists on the phone but not yet on the NAS.
        photo("c.jpg", "a new photo");

        // the alarm the app schedules fires: AppReceiver starts BackupService, which runs a backup
        WebAccessApplication.scheduleAutoBackup(context);
        // peekNextScheduledAlarm returns the next alarm without removing it; null would mean
        // scheduleAutoBackup set nothing.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the alarm's PendingIntent delivers its broadcast. Idling then lets the receiver
        // run and request the service.
        alarm.operation.send();
        idle();
        // Robolectric records startService calls instead of running the service. The test takes
        // the recorded intent and builds the service from it.
        Intent start = shadowOf(context).getNextStartedService();
        assertNotNull(start);
        assertEquals(BackupService.class.getName(), start.getComponent().getClassName());
        assertEquals("AUTO_BACKUP", start.getAction());
        // Flags 0 and start id 1 call onStartCommand as for a first, plain start.
        Robolectric.buildService(BackupService.class, start).create().startCommand(0, 1);
        // Waits for both the file and the end of the run, so the comparison reads the complete
        // upload.
        waitFor(() -> onNas("c.jpg").exists() && !WebAccessApplication.backupPending);
        assertArrayEquals(read(new File(camera, "c.jpg")), read(onNas("c.jpg")));
    }
}
