/*
 * Builds the protocol object for a storage kind. For NAS it wraps the given StorageCommon in an
 * InjectedNasProtocolInputInfo and hands that to a NasProtocolInputInfoInjector. It then copies
 * the URL the injector returns onto the same object, cast to Nas, and builds the protocol from it.
 * Every other kind yields null.
 */
package jp.co.belviren.WebAccess.Storage.factory;

import jp.co.belviren.WebAccess.SmaphoBackup.adapter.protocol.nas.NasProtocolInputInfoInjector;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.Storage.factory.nas.InjectedNasProtocolInputInfo;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.nas.NasProtocol;

/**
 * Storage通信プログラムを生成するファクトリークラス。</br>
 */
public class StorageAccessProtocolFactory {

    public static final Storage.StorageType STORAGE_KIND_NAS = Storage.StorageType.NAS;

    /**
     * ストレージ種別からStorage通信プログラムクラスを作成する。
     * 
     * @param storageType ストレージ種別
     * @param storageCommon 共通基底保管情報
     * @return 場合に応じたストレージプロトコルを返す。未対応の種別の場合はnull。
     */
    public Protocol createProtocol(Storage.StorageType storageType, StorageCommon storageCommon) {

        // A null storageType throws NullPointerException here, as any switch on an enum does.
        switch (storageType) {
        case NAS:
            // 入力情報を注入
            InjectedNasProtocolInputInfo inputInfo = new InjectedNasProtocolInputInfo(storageCommon);

            // 外部からInputに必要な情報を取得
            NasProtocolInputInfoInjector nasInput = new NasProtocolInputInfoInjector(inputInfo);
            // storageCommon must really be a Nas; otherwise ClassCastException, which the
            // InjectedNasProtocolInputInfo constructor already raises one line earlier.
            Nas nas = (Nas) storageCommon;
            nas.setNasUrl(nasInput.returnInputInfo().getNasUrl());
            nasInput.returnInputInfo().getRedirectURL();
            
            return createNasProtocol(nas);
        default:
            break;
        }

        // Reached for every kind except NAS, so callers must handle a null protocol.
        return null;
    }

    /**
     * NASストレージの場合の生成
     * 
     * @param nas NASストレージ情報
     * @return NASロジック
     */
    public NasProtocol createNasProtocol(Nas nas) {
        return new NasProtocol(nas);
    }
}
