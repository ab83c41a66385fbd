/*
 * Records the phone-side folders and files of one run in a hash map keyed by path, each with its
 * size and directory flag. Callers look up entries by path, walk the paths, or count them.
 */
package app.filelist;

import java.util.HashMap;
import java.util.Set;

/**
 * Phone-side folders and files of one run, keyed by path. The first entry added for a path is
 * kept.
 */
public class BackupFileList {
    private final HashMap<String, Entry> entries;

    public BackupFileList(int initialCapacity) {
        entries = new HashMap<>(initialCapacity);
    }

    public final void add(long size, String path, boolean isDirectory) {
        // A duplicate path keeps its first entry, e.g. adding "/a" with size 10 and then 20 leaves
        // 10.
        if (!entries.containsKey(path)) {
            entries.put(path, new Entry(size, isDirectory));
        }
    }

    public final Entry get(String path) {
        // Null for a path never added.
        return entries.get(path);
    }

    public final Set<String> getPaths() {
        return entries.keySet();
    }

    public final int count() {
        return entries.size();
    }

    public static final class Entry {
        public final long size;
        public final boolean isDirectory;

        public Entry(long size, boolean isDirectory) {
            this.size = size;
            this.isDirectory = isDirectory;
        }
    }
}
