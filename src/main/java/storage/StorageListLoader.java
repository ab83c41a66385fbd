package storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.media.RegexFilenameFilter;
import app.prefs.PrefsAccessor;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

/**
 * Reads the registered storages (nas_preference<n>.xml in the preference folder).
 */
public class StorageListLoader {

    /**
     * Loads every storage file, sorts them by list index, then renumbers them 0, 1, 2... in that
     * order and saves each one again.
     */
    public static ArrayList<BackupTarget> loadStorages(Context context) {
        Log.d("StorageListFile", "loadStorageList");
        File dir = new File(PrefsAccessor.getPrefsPath(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ArrayList<BackupTarget> list = new ArrayList<>();
        File[] files = dir.listFiles(new RegexFilenameFilter("nas_preference[0-9]+\\.xml"));
        if (files != null) {
            for (File f : files) {
                Nas nas = new Nas();
                nas.loadPref(context, f.getPath());
                list.add(nas);
            }
        }
        Collections.sort(list, new StorageSortComparator());
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIndex(i);
            list.get(i).save(context, list.get(i).getFileName());
        }
        Log.d("StorageListFile", "loadStorageList : list size = " + list.size());
        return list;
    }

    /**
     * Orders storages by list index, lowest first.
     */
    public static class StorageSortComparator implements Comparator<BackupTarget> {
        @Override
        public int compare(BackupTarget lhs, BackupTarget rhs) {
            return lhs.getIndex() - rhs.getIndex();
        }
    }
}
