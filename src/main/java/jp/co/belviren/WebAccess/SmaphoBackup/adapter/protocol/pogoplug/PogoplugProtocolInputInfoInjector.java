/*
 * An input-info injector for Pogoplug storage. It keeps the injected Pogoplug info passed to its
 * constructor but exposes nothing from it. Both returning methods give null, so callers must
 * handle a null result from either one.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.adapter.protocol.pogoplug;

import jp.co.belviren.WebAccess.SmaphoBackup.adapter.StorageAccessProtocolInputInfoInjector;
import jp.co.belviren.WebAccess.Storage.factory.InjectedStorageAccessProtocolInputInfo;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolInputInfo;
import jp.co.belviren.WebAccess.Storage.factory.pogoplug.InjectedPogoplugInputInfo;

/**
 * CloudStor用プロトコル入力情報注入点
 */
public class PogoplugProtocolInputInfoInjector implements StorageAccessProtocolInputInfoInjector {

    @SuppressWarnings("unused")
    private InjectedPogoplugInputInfo mInjectedInfo;

    /**
     * The injected info is stored exactly as given, with no null check.
     */
    public PogoplugProtocolInputInfoInjector(InjectedPogoplugInputInfo info) {
        this.mInjectedInfo = info;
    }

    /**
     * 入力情報を返却するメソッド
     *
     * @return 常にnull
     */
    @Override
    public StorageAccessProtocolInputInfo returnInputInfo() {
        return null;
    }

    /**
     * 注入済み入力情報を返却するメソッド
     *
     * @return 常にnull
     */
    @Override
    public InjectedStorageAccessProtocolInputInfo returnInjectedInputInfo() {
        return null;

    }
}
