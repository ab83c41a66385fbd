/*
 * Answers NAS queries by walking from the injector to the injected input info to its
 * StorageSettingsInfo on every call. Both methods read and update that shared settings object;
 * this class holds no state of its own.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.nas.protocol;

import jp.co.belviren.WebAccess.SmaphoBackup.adapter.StorageAccessProtocolInputInfoInjector;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.protocol.StorageAccessProtocolInputInfo;

/**
 * NasProtocolInputInfoクラス<br/>
 *
 */
public class NasProtocolInputInfo extends StorageAccessProtocolInputInfo {
    public NasProtocolInputInfo(final StorageAccessProtocolInputInfoInjector injector) {
        super(injector);
    }

    @Override
    public String getNasUrl() {
        return getInjector().returnInjectedInputInfo().getInputInfo().getNasUrl();
    }

    @Override
    public int getRedirectURL() {
        return getInjector().returnInjectedInputInfo().getInputInfo().getRedirectURL();
    }
}
