package folders;

import java.io.Serializable;

/**
 * One phone folder chosen for backup or sync, as stored in a storage's preference file.
 */
public class BackupFolder implements Serializable {
    public final String path;
    public final String name;
    public final int type;
    public final String fileId;
    public final String serviceId;
    public final String deviceId;

    public BackupFolder(String path, String name, int type, String fileId, String serviceId, String deviceId) {
        this.path = path;
        this.name = name;
        this.type = type;
        this.fileId = fileId;
        this.serviceId = serviceId;
        this.deviceId = deviceId;
    }
}
