/*
 * Implements the injected storage-access input interface for this storage kind; the constructor
 * keeps nothing from the settings passed in, and getInputInfo returns null.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.pogoplug;

import jp.co.belviren.WebAccess.SmaphoBackup.data.common.protocol.InjectedStorageAccessProtocolInputInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.settings.StorageSettingsInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.settings.StorageSettingsInfoInterface;

public class InjectedPogoplugInputInfo implements InjectedStorageAccessProtocolInputInfo {

	public InjectedPogoplugInputInfo(StorageSettingsInfo info) {
	}

	@Override
	public StorageSettingsInfoInterface getInputInfo() {
		return null;
	}

}
