package jp.co.belviren.WebAccess.SmaphoBackup.data.nas.settings;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.ProtocolConsts;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.settings.StorageSettingsInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.StorageAccessFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.NasPreferenceSBAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;

public class NasSettingsInfo extends StorageSettingsInfo implements Serializable {
    private static final long serialVersionUID = 8115691037842693194L;

    private String mName;
    private String mDnsName;
    private String mNasName;
    private String mNasUrl;

    public NasSettingsInfo() {
        this("", "");
    }

    public NasSettingsInfo(String name, String dnsName) {
        mName = name;
        // The NAS name starts out equal to the display name until loadPref or setNasName changes
        // it.
        mNasName = name;
        mDnsName = dnsName;
        mNasUrl = "";
    }

    @Override
    public void loadPref(Context context, String xmlPath) {
        File xmlFile = new File(xmlPath);
        String folderPath = null;
        NasPreferenceSBAccessor.NasPreference pref = null;
        pref = NasPreferenceSBAccessor.loadPrefFile(context, xmlPath);
        folderPath = pref.mFile;
        setPath(folderPath);
        mName = pref.mName;
        // With the DNS check on, the DNS name is the host and the NAS name is cleared, so the URL
        // path is the encoded empty name. Otherwise the host comes from an app string resource and
        // the NAS name becomes the path.
        if(pref.mDnsCheck == true){
            mNasName = "";
            mDnsName = pref.mDnsName;
        }else{
            mNasName = pref.mNasname;
            mDnsName = context.getString(R.string.buffalonas_url);
        }
        setXMLPath(xmlFile.getPath());
        convertPref(pref);
    }

    @Override
    public String getName() {
        return mName;
    }
    public String getNasName() {
        return mNasName;
    }

    /**
     * リダイレクトURL取得
     */
    @Override
    public int getRedirectURL() {
        String redirectURL = "http://" + mDnsName + "/" + FileUtil.encodePath(mNasName);

        CommandResponse response = StorageAccessFacade.getRedirectURLOnNas(redirectURL);

        if (response.isHttpOK()) {
            String url = response.mRedirectUrl;
            if (url.charAt(url.length()-1) == '/') {
                url = url.substring(0, (url.length()-1));
            }
            mNasUrl = url;
        }
        // Returns the response code even when the response is not OK; mNasUrl then keeps its
        // previous value.
        return response.mResponseCode;
    }

    /**
     * Makes the same lookup as getRedirectURL but neither caches the result nor strips a trailing
     * slash.
     */
    public String getURL() {
        String url = "http://" + mDnsName + "/" + FileUtil.encodePath(mNasName);
        return StorageAccessFacade.getRedirectURLOnNas(url).mRedirectUrl;
    }

    @Override
    public String getNasUrl() {
        return mNasUrl;
    }
    public void setNasUrl(String url) {
        mNasUrl = url;
    }

    public String getDnsName() {
        return mDnsName;
    }
    public void setDnsName(String dnsName) {
        mDnsName = dnsName;
    }
    public void setNasName(String nasName) {
        mNasName = nasName;
    }
    public void setName(String friendlyName) {
        mName = friendlyName;
    }

    @Override
    public Storage.StorageType getStorageType() {
        return ProtocolConsts.STORAGE_KIND_NAS;
    }
}
