/*
 * Declares how to obtain a protocol's storage settings, which supply a NAS URL and an int redirect
 * value.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.protocol;

import jp.co.belviren.WebAccess.SmaphoBackup.data.common.settings.StorageSettingsInfoInterface;

public interface InjectedStorageAccessProtocolInputInfo {

    public StorageSettingsInfoInterface getInputInfo();
}
