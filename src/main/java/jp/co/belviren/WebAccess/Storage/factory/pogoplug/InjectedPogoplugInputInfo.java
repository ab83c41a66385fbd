/*
 * Supplies the factory's input info for this protocol. The constructor ignores its argument and
 * getInputInfo always returns null, so callers must accept a null Storage.
 */
package jp.co.belviren.WebAccess.Storage.factory.pogoplug;

import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.InjectedStorageAccessProtocolInputInfo;

public class InjectedPogoplugInputInfo implements InjectedStorageAccessProtocolInputInfo {

	public InjectedPogoplugInputInfo( StorageCommon info ) {

	}

	@Override
	public Storage getInputInfo() {

		// POGOPLUGではInputは不要
		return null;
	}
}
