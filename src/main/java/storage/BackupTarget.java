package storage;

import android.content.Context;

import java.io.Serializable;

import app.model.file.NasFileInfo;
import nas.protocol.NasProtocolHandler;

/**
 * One registered storage (a NAS) as the storage lists hold it: how to reach it, what to show for
 * it, and how its preference file is saved and deleted.
 */
public interface BackupTarget extends Serializable {

    /**
     * Kind of storage behind an entry.
     */
    enum ConnectionMode {
        NAS,
    }

    NasProtocolHandler getProtocol();

    /**
     * The root folder of the storage.
     */
    NasFileInfo getFileInfo();

    void reset();

    /**
     * Writes the settings to the preference file at path.
     */
    void save(Context context, String path);

    /**
     * Deletes the preference file of this storage.
     */
    void delete();

    /**
     * Path of the preference file.
     */
    String getFileName();

    /**
     * Storage number, unique among the registered storages.
     */
    int getId();

    int getIndex();

    void setIndex(int index);

    double getVersion();

    BackupConfig getConfig();

    String getUrl();

    String getPassword();

    String getUserName();

    String getIconName();

    String getDisplayName();

    String getAddress();

    ConnectionMode getStorageType();

    boolean isSecure();

    String getDisplayPath();
}
