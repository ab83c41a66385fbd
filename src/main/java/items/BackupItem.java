package items;

import app.model.file.FileItem;
import storage.BackupTarget;

/**
 * One folder or file on the backup storage, keyed by its full path (name). nas and nasUrl carry
 * the device and service names of the backup folder; a NAS has none and keeps them empty.
 */
public class BackupItem {
    public String name;
    public long size;
    public boolean isDirectory;
    public String nas = "";
    public String nasUrl = "";

    public BackupItem(String path, long size, boolean isDirectory, BackupTarget.ConnectionMode mode) {
        this.name = path;
        this.size = size;
        this.isDirectory = isDirectory;
    }

    public BackupItem(FileItem item, BackupTarget.ConnectionMode mode) {
        this(item.getPath(), item.getSize(), item.isDirectory(), mode);
    }
}
