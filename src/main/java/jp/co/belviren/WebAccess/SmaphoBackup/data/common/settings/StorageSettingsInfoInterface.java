/*
 * Supplies the protocol-specific NAS URL and an int redirect value for a storage entry.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.settings;

/**
 * 各プロトコル固有の情報を定義
 */
public interface StorageSettingsInfoInterface {

    public String getNasUrl();
    public int getRedirectURL();

}
