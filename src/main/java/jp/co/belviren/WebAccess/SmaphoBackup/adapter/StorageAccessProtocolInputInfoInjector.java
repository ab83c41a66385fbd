/*
 * Supplies a storage access protocol's input info, both in its injected form and as a built
 * StorageAccessProtocolInputInfo.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.adapter;

import jp.co.belviren.WebAccess.Storage.factory.InjectedStorageAccessProtocolInputInfo;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolInputInfo;

public interface StorageAccessProtocolInputInfoInjector {
    InjectedStorageAccessProtocolInputInfo returnInjectedInputInfo();
    StorageAccessProtocolInputInfo returnInputInfo();
}
