/*
 * Checks that NAS registrations saved as numbered preference files come back from loadStorageList
 * sorted by their index field rather than their file number, with their connection and backup
 * settings. It also checks that deleting one removes its file and renumbers the rest. A second
 * test covers a missing file and an XML file cut off partway. emptyLists resets the static lists
 * and empties the preferences folder first, so only the files a test writes get loaded.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.nas2.NasSettings;
import app.prefs.PrefsAccessor;
import folders.BackupFolder;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

/** The NAS list: registering NASes with their settings, loading them back in list order, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class StorageListLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String prefs;

    @Before
    public void emptyLists() {
        // the lists are statics of the application and outlive each test
        WebAccessApplication.storageList = new ArrayList<>();
        WebAccessApplication.shareStorageList = new ArrayList<>();
        // The folder is emptied so files left by earlier tests are not loaded.
        prefs = PrefsAccessor.getPrefsPath(context);
        new File(prefs).mkdirs();
        for (File f : new File(prefs).listFiles()) {
            f.delete();
        }
    }

    /** Registers a NAS the way the portal's import does: the next free nas_preference file. */
    private Nas register(String name, int index, int fileNo) {
        Nas nas = new Nas();
        nas.name = name;
        nas.useCustomUrl = true;
        nas.baseUrl = "http://" + name + ".example";
        nas.port = "8080";
        nas.index = index;
        // The file number is independent of the list index, so file order and list order can
        // differ.
        String path = prefs + "nas_preference" + fileNo + ".xml";
        nas.file = new File(path);
        nas.fileName = path;
        nas.save(context, path);
        return nas;
    }

    @Test
    public void registeredNasesComeBackInListOrderWithTheirSettingsAndOneIsDeleted() {
        // the backup folder is one value shared by all storages, written into every file
        BackupConfig.backupPath = "/share/backup";
        // Files 0, 1 and 2 hold indexes 2, 0 and 1, and the load must return first, second, third.
        register("third", 2, 0);
        Nas first = register("first", 0, 1);
        register("second", 1, 2);
        first.deviceId = "admin";
        first.mountPath = "secret";
        first.encrypted = true;
        first.passiveMode = true;
        first.verifySsl = true;
        first.backupState = 2;
        first.photoBackup = true;
        first.intervalEnabled = true;
        first.intervalValue = 30;
        first.wifiSsid = "home";
        first.sourceFolders.add(new BackupFolder("/sdcard/DCIM", "DCIM", 1, "", "", ""));
        // Saved into the same file again after the settings change, overwriting what register
        // wrote.
        first.save(context, first.fileName);
        // Cleared so the later assertion shows the path came back from the files.
        BackupConfig.backupPath = "";

        WebAccessApplication.loadStorageList(context);
        ArrayList<BackupTarget> list = WebAccessApplication.getStorageList();
        assertEquals(3, list.size());
        assertEquals("first", list.get(0).getDisplayName());
        assertEquals("second", list.get(1).getDisplayName());
        assertEquals("third", list.get(2).getDisplayName());

        Nas loaded = (Nas) list.get(0);
        assertEquals("admin", loaded.getUserName());
        assertEquals("secret", loaded.getPassword());
        assertTrue(loaded.encrypted && loaded.passiveMode && loaded.verifySsl && loaded.useCustomUrl);
        assertEquals("http://first.example", loaded.baseUrl);
        assertEquals("8080", loaded.port);
        assertEquals(2, loaded.backupState);
        assertTrue(loaded.photoBackup && loaded.intervalEnabled);
        assertEquals(30, loaded.intervalValue);
        assertEquals("home", loaded.wifiSsid);
        assertEquals("/sdcard/DCIM", loaded.sourceFolders.get(0).path);
        assertEquals("/share/backup", BackupConfig.backupPath);
        // a storage without a valid number gets one, and a registration date
        assertTrue(loaded.getId() > 0 && loaded.getId() <= 100000000);
        assertFalse(loaded.timestamp.isEmpty());

        String secondFile = list.get(1).getFileName();
        // Deletes list position 1, "second", together with its file nas_preference2.xml.
        WebAccessApplication.deleteStorage(1);
        assertFalse(new File(secondFile).exists());
        WebAccessApplication.loadStorageList(context);
        list = WebAccessApplication.getStorageList();
        assertEquals(2, list.size());
        assertEquals("first", list.get(0).getDisplayName());
        assertEquals("third", list.get(1).getDisplayName());
        // "third" moves from index 2 to index 1, so the indexes stay contiguous.
        assertEquals(1, list.get(1).getIndex());
    }

    @Test
    public void missingOrBrokenNasFilesDoNotBreakTheList() throws IOException {
        // a missing file: no settings, and loading leaves the NAS as it was
        String missing = prefs + "nas_preference7.xml";
        // With no file, loadConfig returns null rather than throwing.
        assertNull(NasSettings.loadConfig(context, missing));
        Nas nas = new Nas("kept", "");
        nas.loadPref(context, missing);
        assertEquals("kept", nas.name);
        // Loading from a missing path does not create the file.
        assertFalse(new File(missing).exists());

        // a file cut off in the middle: what was read before the break is kept, the rest defaults
        try (FileWriter w = new FileWriter(prefs + "nas_preference0.xml")) {
            // The text breaks inside a third element's name attribute; the Name and DnsHost
            // entries before it are complete.
            w.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                    + "<string name=\"Name\">half</string>\n<string name=\"DnsHost\">http://h</string>\n<string name=\"Dns");
        }
        // The broken file still yields one entry.
        ArrayList<BackupTarget> list = StorageListLoader.loadStorages(context);
        assertEquals(1, list.size());
        Nas broken = (Nas) list.get(0);
        assertEquals("half", broken.name);
        assertEquals("http://h", broken.baseUrl);
        // Port was never read, so it keeps its empty default, and backupState stays 0.
        assertEquals("", broken.port);
        assertEquals(0, broken.backupState);
    }
}
