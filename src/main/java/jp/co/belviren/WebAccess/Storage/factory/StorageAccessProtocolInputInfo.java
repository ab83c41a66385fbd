/*
 * Abstract holder that keeps the injector given at construction; subclasses answer getNasUrl and
 * getRedirectURL by reading through getInjector().
 */
package jp.co.belviren.WebAccess.Storage.factory;

import jp.co.belviren.WebAccess.SmaphoBackup.adapter.StorageAccessProtocolInputInfoInjector;

/**
 * 外部と値をやりとりするための基底クラス。</br>
 * 抽象Factoryパターンの抽象プロダクトに相当する。
 */
public abstract class StorageAccessProtocolInputInfo {

    /**
     * Assigned only in the constructor and never replaced; a null injector is stored as given.
     */
    private StorageAccessProtocolInputInfoInjector mInjector;

    /**
     * コンストラクタ。
     * 
     * @param inject
     *            Storage入力情報のインターフェース実装クラス
     */
    public StorageAccessProtocolInputInfo(StorageAccessProtocolInputInfoInjector inject) {
        this.mInjector = inject;
    }

    public StorageAccessProtocolInputInfoInjector getInjector() {
        return mInjector;
    }
    
    public abstract String getNasUrl();
    public abstract int getRedirectURL();
}
