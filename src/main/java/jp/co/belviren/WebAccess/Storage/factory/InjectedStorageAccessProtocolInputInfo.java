package jp.co.belviren.WebAccess.Storage.factory;

import jp.co.belviren.WebAccess.Storage.data.Storage;

/**
 * 
 * Storage通信ファクトリーから呼び出され、
 * 必要な値や Storage通信プログラム が要求するクエリを取得する。</br>
 * 作成したインスタンスは、アダプタクラスに渡して使う。</br>
 */
public interface InjectedStorageAccessProtocolInputInfo {

    /**
     * 入力情報を返す。
     * 
     * @return 場合に応じたようインスタンスを返す。
     */
    public Storage getInputInfo();
}
