package items;

import java.util.LinkedHashMap;

/**
 * The folders and files found on the backup storage in one run, keyed by full path.
 */
public class BackupContents {
    public final LinkedHashMap<String, BackupItem> entries = new LinkedHashMap<>();
}
