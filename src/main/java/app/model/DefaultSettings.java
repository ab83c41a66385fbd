/*
 * Keeps the given protocol as its request and builds a NasFileInfo for a path, with an empty first
 * field and both flags true. Callers must handle the null returned for any other mode.
 */
package app.model;

import storage.BackupTarget;
import app.model.file.NasFileInfo;
import app.nas.NasProtocol;
import app.network.NasRequest;

public final class DefaultSettings {
    public final NasRequest request;

    public DefaultSettings(NasProtocol nasProtocol) {
        this.request = nasProtocol;
    }

    public static NasFileInfo createDefaultItem(String path, BackupTarget.ConnectionMode connectionMode) {
        // only the first connection mode has a default item
        switch (connectionMode.ordinal()) {
            case 0:
                return new NasFileInfo("", path, true, true, 0L, 0, 0, 0);
            default:
                return null;
        }
    }
}
