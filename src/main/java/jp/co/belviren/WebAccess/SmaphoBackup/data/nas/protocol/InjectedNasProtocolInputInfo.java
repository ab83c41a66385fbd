/*
 * Wraps a settings object as the NAS input info. It returns that same object from getInputInfo and
 * keeps no other state.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.nas.protocol;

import jp.co.belviren.WebAccess.SmaphoBackup.data.common.protocol.InjectedStorageAccessProtocolInputInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.settings.StorageSettingsInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.nas.settings.NasSettingsInfo;

/**
 * Injectable_NasProtocolInputInfoクラス
 *
 */
public class InjectedNasProtocolInputInfo implements
 InjectedStorageAccessProtocolInputInfo {
    private NasSettingsInfo mNas;

    /**
     * コンストラクタ
     * @param input 入力情報
     */
    public InjectedNasProtocolInputInfo(final StorageSettingsInfo input) {
        // The cast means that any StorageSettingsInfo that is not a NasSettingsInfo throws
        // ClassCastException when this object is built.
        mNas = (NasSettingsInfo)input;
    }

    @Override
    public StorageSettingsInfo getInputInfo() {
        return mNas;
    }
}
