/*
 * Abstract base for per-protocol input info. It keeps the injector handed to its constructor, and
 * each subclass supplies the NAS URL and an int redirect value.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.protocol;

import jp.co.belviren.WebAccess.SmaphoBackup.adapter.StorageAccessProtocolInputInfoInjector;

/**
 * 各プロトコルから固有情報を取得
 */
public abstract class StorageAccessProtocolInputInfo {

    /**
     * Set once by the constructor; getInjector returns this same reference.
     */
    private StorageAccessProtocolInputInfoInjector mInjector;

    public StorageAccessProtocolInputInfo(
            StorageAccessProtocolInputInfoInjector injector) {
        mInjector = injector;
    }

    public StorageAccessProtocolInputInfoInjector getInjector() {
        return mInjector;
    }

    public abstract String getNasUrl();

    public abstract int getRedirectURL();
}
