/*
 * NAS input info that answers each getter by asking its injector for the injected input info and
 * reading the value from what that returns.
 */
package jp.co.belviren.WebAccess.Storage.factory.nas;

import jp.co.belviren.WebAccess.SmaphoBackup.adapter.StorageAccessProtocolInputInfoInjector;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolInputInfo;

/**
 * Nas通信プログラム用のInput基底クラス。</br>
 * このInputクラスはメインのロジッククラスから呼び出される。</br>
 */
public class NasProtocolInputInfo extends StorageAccessProtocolInputInfo {
    
    /**
     * コンストラクタ。
     * @param inject Storage入力情報のインターフェース実装クラス
     */
    public NasProtocolInputInfo(StorageAccessProtocolInputInfoInjector inject) {
        super(inject);
    }

    /*
     *  Injectorが保持する入力情報から値を取得する。
     *  */
    
    @Override
    public String getNasUrl(){
        // Nothing is cached in this class; every call repeats the whole chain, so the result
        // follows whatever the injector currently holds.
        return this.getInjector().returnInjectedInputInfo().getInputInfo().getNasUrl();
    }
    
    @Override
    public int getRedirectURL(){
        return this.getInjector().returnInjectedInputInfo().getInputInfo().getRedirectURL();
    }
}
