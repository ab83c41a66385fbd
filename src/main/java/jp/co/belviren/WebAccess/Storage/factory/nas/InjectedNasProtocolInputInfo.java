/*
 * Keeps a Nas received as StorageCommon and returns that same object from getInputInfo. Because
 * the interface declares Storage, this covariant return requires StorageCommon to be a subtype of
 * Storage.
 */
package jp.co.belviren.WebAccess.Storage.factory.nas;

import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.Storage.factory.InjectedStorageAccessProtocolInputInfo;

/**
 * Nas通信プログラムからInjector経由で呼び出される。</br>
 * InjectorにNasProtocolInputInfo型のインスタンスを返す。</br>
 */
public class InjectedNasProtocolInputInfo implements InjectedStorageAccessProtocolInputInfo {

    private Nas mNas;

    /**
     * コンストラクタ。
     * @param storageCommon
     *            共通基底保管情報
     */
    public InjectedNasProtocolInputInfo(StorageCommon storageCommon) {
        // Throws ClassCastException for any StorageCommon that is not a Nas, so only NAS data can
        // be injected; null passes through.
        mNas = (Nas) storageCommon;
    }
    
    /**
     * 入力情報を返す。
     * 
     * @return Nas通信プログラムのInputインスタンスを返す。
     */
    @Override
    public StorageCommon getInputInfo() {
        return mNas;
    }
}
