/*
 * Holds the injected NAS info given at construction and returns it unchanged. returnInputInfo
 * builds a new NasProtocolInputInfo on every call and passes this injector to it.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.adapter.protocol.nas;

import jp.co.belviren.WebAccess.SmaphoBackup.adapter.StorageAccessProtocolInputInfoInjector;
import jp.co.belviren.WebAccess.Storage.factory.InjectedStorageAccessProtocolInputInfo;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolInputInfo;
import jp.co.belviren.WebAccess.Storage.factory.nas.InjectedNasProtocolInputInfo;
import jp.co.belviren.WebAccess.Storage.factory.nas.NasProtocolInputInfo;

public class NasProtocolInputInfoInjector implements StorageAccessProtocolInputInfoInjector {

    private InjectedNasProtocolInputInfo mInjectedInfo;

    public NasProtocolInputInfoInjector(InjectedNasProtocolInputInfo injectedInfo) {
        mInjectedInfo = injectedInfo;
    }

    @Override
    public InjectedStorageAccessProtocolInputInfo returnInjectedInputInfo() {
        return mInjectedInfo;
    }

    @Override
    public StorageAccessProtocolInputInfo returnInputInfo() {
        // The result is not cached, so two calls return two separate objects.
        return new NasProtocolInputInfo(this);
    }
}
