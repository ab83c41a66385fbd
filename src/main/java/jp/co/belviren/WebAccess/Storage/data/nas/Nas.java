/*
 * Holds one NAS backup target, meaning its connection settings plus the backup and sync options
 * inherited from BackupConfig, and moves them to and from a settings file. loadPref reads a
 * NasSettings.Config from a path into the fields, reissues an id that is out of range or already
 * used in the app's storage lists, stamps a missing registration time, and writes the config back.
 * save copies the fields into a fresh Config and writes it out. resolveUrl asks NasCommand for the
 * redirect target and records it in serverUrl and secure, which getUrl and isSecure report, so it
 * has to run before the URL is used.
 */
package jp.co.belviren.WebAccess.Storage.data.nas;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import app.model.file.NasFileInfo;
import app.media.FileUtil;
import app.prefs.PrefsSaver;
import app.nas2.NasSettings;
import nas.protocol.NasCommand;
import nas.protocol.NasProtocolHandler;
import storage.BackupConfig;
import storage.BackupTarget;

import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * A NAS backup target. Its fields are persisted through NasSettings.Config under different key names;
 * loadPref and save must keep the same mapping.
 */
public class Nas extends BackupConfig {

    public boolean active;
    public String baseUrl;

    /**
     * Persisted as the config's login and returned by getUserName.
     */
    public String deviceId;

    public int deviceType;
    public boolean encrypted;
    public String port;
    public boolean passiveMode;
    public boolean secure;
    /**
     * Empty until resolveUrl gets HTTP_OK, then the redirect target without its trailing slash;
     * getUrl returns it and save does not store it.
     */
    public String serverUrl;
    /**
     * Selects in resolveUrl between a URL built from nasUrl and hostAddress and one built from
     * baseUrl and port; stored as dnsCheck.
     */
    public boolean useCustomUrl;
    /**
     * Persisted as the config's password and returned by getPassword.
     */
    public String mountPath;
    /**
     * axsPath and rawPath are derived from the stored share name on load and are not written by
     * save; only fullPath goes back as shareName.
     */
    public String axsPath;
    public String rawPath;

    public String hostAddress;
    public String name;
    /**
     * Created once per instance and handed out by getProtocol.
     */
    public final NasProtocolHandler protocol;
    public String fullPath;
    public String displayPath;
    /**
     * Always NAS for this class; FolderSelectActivity's protocol choice and its back key read it.
     */
    public final BackupTarget.ConnectionMode storageType;
    public String url;
    public final String pathSeparator;
    public boolean verifySsl;
    public String iconName;

    /**
     * With empty arguments every text field is empty, so save returns without writing until name,
     * hostAddress, url, baseUrl or port is set.
     */
    public Nas() {
        this("", "");
    }

    public Nas(String name, String url) {
        // The one name fills both name and hostAddress, and url fills both url and baseUrl;
        // loadPref later sets each from its own key.
        this.name = name;
        this.hostAddress = name;
        this.url = url;
        this.baseUrl = url;
        this.port = "";
        this.deviceId = "";
        this.mountPath = "";
        this.serverUrl = "";
        this.deviceType = 0;
        this.iconName = "ic_anyone";
        this.active = true;
        this.useCustomUrl = false;
        this.encrypted = false;
        this.passiveMode = false;
        this.verifySsl = false;
        this.secure = false;
        this.fullPath = "";
        this.axsPath = "";
        this.rawPath = "";
        this.displayPath = "";
        this.storageType = BackupTarget.ConnectionMode.NAS;
        this.pathSeparator = "/";
        this.protocol = new NasProtocolHandler();
    }

    @Override
    public final NasProtocolHandler getProtocol() {
        return protocol;
    }

    @Override
    public final NasFileInfo getFileInfo() {
        // A new info object is built on each call, with the path separator as its path.
        NasFileInfo mFileInfo = new NasFileInfo("", pathSeparator, Boolean.TRUE, Boolean.FALSE, 0L, 0, 0, 0);
        return mFileInfo;
    }

    @Override
    public final void reset() {
    }


    /**
     * Returns the first path segment of a URL whose host equals WebAccessApplication.nasUrl,
     * otherwise null. On that host, path "/share/dir" gives "share"; getFile keeps any query, so
     * "/share?q" gives "share?q".
     */
    public static String parseShareName(String url) {
        URL mURL;
        try {
            mURL = new URL(url);
        } catch (MalformedURLException e) {
            Log.e("Nas", "not url:  " + url);
            return null;
        }
        if (!mURL.getHost().equals(WebAccessApplication.nasUrl)) {
            return null;
        }
        String path = mURL.getFile();
        String[] arr = null;
        if (path != null) {
            // split drops trailing empty strings, so "/" yields no elements and "" yields one
            // empty element; both end as null below.
            arr = path.split("/");
        }
        if (arr == null || arr.length < 2) {
            return null;
        }
        return arr[1];
    }

    public final void loadPref(Context context, String path) {

        NasSettings.Config config = NasSettings.loadConfig(context, path);
        // A missing config leaves every field as it was and writes nothing.
        if (config == null) {
            return;
        }

        this.name = config.name;
        this.hostAddress = config.nasName;
        this.url = config.dnsName;
        this.baseUrl = config.dnsHost;
        this.port = config.dnsPort;
        this.deviceId = config.login;

        this.mountPath = config.password;
        this.deviceType = config.icon;
        this.iconName = config.iconName;
        this.active = config.vendorMessageCheck;
        this.useCustomUrl = config.dnsCheck;
        this.encrypted = config.loginFlag;
        this.passiveMode = config.passwordFlag;
        this.verifySsl = config.autoLoginFlag;

        String shareName = config.shareName;
        this.fullPath = shareName;
        this.rawPath = shareName;
        // axsPath is the decoded tail from "/axs/" on, marker included: share name "x/axs/y" gives
        // "/axs/y" before decoding; without the marker axsPath keeps its prior value.
        int axsIndex = shareName.indexOf("/axs/");
        if (axsIndex != -1) {
            this.axsPath = FileUtil.decodePath(this.fullPath.substring(axsIndex));
        }

        this.file = new File(path);
        this.fileName = path;
        this.id = config.nasNo;
        this.timestamp = config.registeredDate;
        this.index = config.index;
        this.version = config.xmlVersion;
        this.backupState = config.backupStatus;
        // backupPath is static, so each load replaces the backup folder shared by all BackupConfig
        // objects; the last Nas loaded wins.
        BackupConfig.backupPath = config.backup;
        this.folderFileId = config.backupFileId;
        this.serviceId = config.backupServiceId;
        this.serviceName = config.backupServiceName;
        this.deviceKey = config.backupDeviceId;
        this.deviceName = config.backupDeviceName;

        this.photoBackup = config.backupPhoto;
        this.photoAutoBackup = config.backupPhotoAuto;
        this.movieBackup = config.backupMovie;
        this.musicBackup = config.backupMusic;
        this.folderBackup = config.backupOther;
        this.intervalEnabled = config.backupAuto;
        this.intervalValue = config.backupInterval;
        this.wifiTimeEnabled = config.backupWifi;
        this.wifiTimeValue = config.backupWifiTime;
        this.sourceFolders = config.targetBackupFolders;
        this.restore = config.restore;
        this.networkType = config.backupNetwork;
        this.wifiSsid = config.backupEssid;
        this.maxFileSizeMb = config.backupFileSize;
        this.allowRoaming = config.backupRoming;
        this.battery = config.backupBattery;
        this.mobileRun = config.backupMobileRun;
        this.syncMode = config.syncStatus;
        this.syncFolder = config.sync;
        this.syncDirection = config.syncDirection;
        this.autoSyncEnabled = config.syncAuto;
        this.syncIntervalMinutes = config.syncInterval;
        this.syncOnWifi = config.syncWifi;
        this.syncDelaySeconds = config.syncWifiTime;
        this.syncFolders = config.targetSyncFolders;
        this.syncNetworkType = config.syncNetwork;
        this.syncSsid = config.syncEssid;
        this.syncMaxFileSizeMb = config.syncFileSize;
        this.syncAllowRoaming = config.syncRoming;
        this.syncBattery = config.syncBattery;
        this.syncMobileRun = config.syncMobileRun;
        this.lastResult = config.result;
        this.lastRunTime = config.beforeBackup;
        this.nextBackupText = config.afterBackup;
        this.lastSyncTime = config.beforeSync;
        this.nextRun = config.afterSync;
        this.needsSave = config.nasPrefTagBackupInit;


        // Missing lists are created so the duplicate scans below can run; the lists stay in
        // WebAccessApplication for later loads.
        if (WebAccessApplication.storageList == null) {
            WebAccessApplication.storageList = new ArrayList<>();
        }
        if (WebAccessApplication.shareStorageList == null) {
            WebAccessApplication.shareStorageList = new ArrayList<>();
        }
        // flg becomes true if any entry in either list already carries this id.
        boolean flg = false;
        for (int i = 0; WebAccessApplication.storageList.size() > i; i++) {
            if (WebAccessApplication.storageList.get(i).getId() == this.id) {
                flg = true;
            }
        }
        for (int i = 0; WebAccessApplication.shareStorageList.size() > i; i++) {
            if (WebAccessApplication.shareStorageList.get(i).getId() == this.id) {
                flg = true;
            }
        }
        // idが重複または範囲外の場合はidを再発行
        if (!(flg == false && this.id > 0 && this.id <= 100000000)) {
            if (WebAccessApplication.storageList == null) {
                WebAccessApplication.storageList = new ArrayList<>();
            }
            if (WebAccessApplication.shareStorageList == null) {
                WebAccessApplication.shareStorageList = new ArrayList<>();
            }
            int newId = 0;
            // Candidates are drawn until one appears in neither list, at most 100 times; the last
            // candidate is used even if all 100 matched.
            for (int j = 0; 100 > j; j++) {
                // nextInt(99999999) gives 0 to 99999998, so the new id lies in 1 to 99999999,
                // inside the accepted range.
                newId = new Random().nextInt(99999999) + 1;
                flg = false;
                for (int i = 0; WebAccessApplication.storageList.size() > i; i++) {
                    if (WebAccessApplication.storageList.get(i).getId() == newId) {
                        flg = true;
                    }
                }
                for (int i = 0; WebAccessApplication.shareStorageList.size() > i; i++) {
                    if (WebAccessApplication.shareStorageList.get(i).getId() == newId) {
                        flg = true;
                    }
                }
                if (flg == false) {
                    break;
                }
            }
            this.id = newId;
            // The config gets the new id too, so the savePrefs call at the end stores it.
            config.nasNo = newId;
        }

        if (this.timestamp.equals("")) {
            // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so nine
            // minutes past the hour is written as 9, not 09.
            Calendar rightNow = Calendar.getInstance();
            String year = String.valueOf(rightNow.get(Calendar.YEAR));
            String month = String.valueOf(rightNow.get(Calendar.MONTH) + 1);
            String day = String.valueOf(rightNow.get(Calendar.DAY_OF_MONTH));
            String hour = String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(rightNow.get(Calendar.MINUTE));
            String second = String.valueOf(rightNow.get(Calendar.SECOND));
            String timeStamp = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
            this.timestamp = timeStamp;
            config.registeredDate = timeStamp;
        }
        Log.v("Load StorageParameter", this.id + " load");

        // The config is written back so a reissued id or new timestamp persists, even when nothing
        // else changed.
        PrefsSaver.savePrefs(path, config);

        Log.d("Load NasParameter", this.name + " load");
    }

    @Override
    public final void save(Context context, String path) {
        Log.v("Nas", "save()");
        NasSettings.Config config = new NasSettings.Config(context);
        // A Nas with name, hostAddress, url, baseUrl and port all null or empty is not saved at
        // all.
        if ((this.name == null || this.name.length() == 0) && ((this.hostAddress == null || this.hostAddress.length() == 0) && ((this.url == null || this.url.length() == 0) && ((this.baseUrl == null || this.baseUrl.length() == 0) && (this.port == null || this.port.length() == 0))))) {
            return;
        }
        config.nasNo = this.id;
        config.registeredDate = this.timestamp;
        config.index = this.index;
        config.xmlVersion = this.version;
        config.backupStatus = this.backupState;
        // The static backupPath is written, so this file gets whatever backup folder was set last
        // for any BackupConfig.
        config.backup = BackupConfig.backupPath;
        config.backupFileId = this.folderFileId;
        config.backupServiceId = this.serviceId;
        config.backupServiceName = this.serviceName;
        config.backupDeviceId = this.deviceKey;
        config.backupDeviceName = this.deviceName;

        config.backupPhoto = this.photoBackup;
        config.backupPhotoAuto = this.photoAutoBackup;
        config.backupMovie = this.movieBackup;
        config.backupMusic = this.musicBackup;
        config.backupOther = this.folderBackup;
        config.backupAuto = this.intervalEnabled;
        config.backupInterval = this.intervalValue;
        config.backupWifi = this.wifiTimeEnabled;
        config.backupWifiTime = this.wifiTimeValue;
        config.targetBackupFolders = this.sourceFolders;
        config.restore = this.restore;
        config.backupNetwork = this.networkType;
        config.backupEssid = this.wifiSsid;
        config.backupFileSize = this.maxFileSizeMb;
        config.backupRoming = this.allowRoaming;
        config.backupBattery = this.battery;
        config.backupMobileRun = this.mobileRun;
        config.syncStatus = this.syncMode;
        config.sync = this.syncFolder;
        config.syncDirection = this.syncDirection;
        config.syncAuto = this.autoSyncEnabled;
        config.syncInterval = this.syncIntervalMinutes;
        config.syncWifi = this.syncOnWifi;
        config.syncWifiTime = this.syncDelaySeconds;
        config.targetSyncFolders = this.syncFolders;
        config.syncNetwork = this.syncNetworkType;
        config.syncEssid = this.syncSsid;
        config.syncFileSize = this.syncMaxFileSizeMb;
        config.syncRoming = this.syncAllowRoaming;
        config.syncBattery = this.syncBattery;
        config.syncMobileRun = this.syncMobileRun;
        config.result = this.lastResult;
        config.beforeBackup = this.lastRunTime;
        config.afterBackup = this.nextBackupText;
        config.beforeSync = this.lastSyncTime;
        config.afterSync = this.nextRun;
        config.nasPrefTagBackupInit = this.needsSave;

        Log.d("Save StorageParameter", config.nasNo + " save");
        // Connection fields use the same key mapping as loadPref, for example mountPath as
        // password and deviceId as login.
        config.name = this.name;
        config.nasName = this.hostAddress;
        config.dnsName = this.url;
        config.dnsHost = this.baseUrl;
        config.dnsPort = this.port;
        config.login = this.deviceId;
        config.password = this.mountPath;
        config.icon = this.deviceType;
        config.iconName = this.iconName;
        config.dnsCheck = this.useCustomUrl;
        config.vendorMessageCheck = this.active;
        config.loginFlag = this.encrypted;
        config.passwordFlag = this.passiveMode;
        config.autoLoginFlag = this.verifySsl;
        config.shareName = this.fullPath;
        PrefsSaver.savePrefs(path, config);
        Log.d("Save NasParameter", config.name + " save");
    }

    /**
     * Builds the URL to probe, asks NasCommand for its redirect target, and updates serverUrl and
     * secure. A missing response or message is replaced by a response with code -3, so the result
     * is never null.
     */
    public final NasCommand.NasResponse resolveUrl() {
        NasCommand.NasResponse response = null;

        // カスタムURLを使用しない場合
        if (!this.useCustomUrl) {
            String nasBaseUrl = "http://" + WebAccessApplication.nasUrl + "/";
            nasBaseUrl += FileUtil.encodePath(this.hostAddress);
            response = NasCommand.getInstance().getRedirectUrl(nasBaseUrl);
            // カスタムURLを使用する場合
        } else {
            try {
                StringBuilder urlBuf = new StringBuilder();

                String[] hostSlashes = this.baseUrl.split("://");

                urlBuf.append(hostSlashes[0]);
                urlBuf.append("://");
                if (hostSlashes[1] == null) {
                    urlBuf = new StringBuilder(this.baseUrl + ":" + this.port + "/");

                } else if (hostSlashes[1].contains("/")) {
                    String[] parts = hostSlashes[1].split("/");
                    for (int i = 0; i < parts.length; i++) {
                        if (i == 0) {
                            urlBuf.append(parts[0]);
                            urlBuf.append(":");
                            urlBuf.append(this.port);
                        } else {
                            urlBuf.append(parts[i]);
                        }
                        urlBuf.append("/");
                    }
                } else {
                    urlBuf = new StringBuilder(this.baseUrl + ":" + this.port + "/");
                }
                response = NasCommand.getInstance().getRedirectUrl(urlBuf.toString());
            } catch (Exception e) {
            }
        }
        if (response == null || response.message == null) {
            NasCommand.getInstance();
            response = new NasCommand.NasResponse(-3);
        }
        // On failure over plain http, secure is set and the whole resolution runs again. The
        // nested call skips this branch because secure is then true.
        if (response.code < 0 && !this.secure && (response.message.length() == 0 || response.message.startsWith("http://"))) {
            this.secure = true;
            NasCommand.NasResponse retry = resolveUrl();
            if (retry.code == HttpURLConnection.HTTP_OK) {
                response = retry;
            } else {
                this.secure = false;
            }
            // The first, failed response is returned only when the retry also fails.
            return response;
            // 接続に成功した場合
        } else if (response.code == HttpURLConnection.HTTP_OK) {
            String url = response.message;
            if (url.startsWith("https://")) {
                this.secure = true;
            }
            // 最後のスラッシュを削除する
            this.serverUrl = (url.charAt(url.length() - 1) != '/') ? url : url.substring(0, url.length() - 1);
        }
        return response;
    }

    /**
     * Runs a full resolveUrl, so besides returning the code it updates serverUrl and secure;
     * FolderSelectActivity calls it for that effect.
     */
    public final int getRedirectStatus() {
        Log.d("Nas", "getRedirectURL");
        return resolveUrl().code;
    }

    @Override
    public final String getUrl() {
        // Empty until a resolveUrl call has returned HTTP_OK.
        return this.serverUrl;
    }

    @Override
    public final String getPassword() {
        return this.mountPath;
    }

    @Override
    public final String getIconName() {
        return this.iconName;
    }

    public final boolean isUseCustomUrl() {
        return this.useCustomUrl;
    }

    @Override
    public final String getDisplayName() {
        return this.name;
    }

    @Override
    public final String getAddress() {
        return this.hostAddress;
    }

    @Override
    public final String getUserName() {
        return this.deviceId;
    }


    @Override
    public final BackupTarget.ConnectionMode getStorageType() {
        return this.storageType;
    }

    @Override
    public final boolean isSecure() {
        return this.secure;
    }


    @Override
    public final String getDisplayPath() {
        // Set to empty by the constructor and not loaded or saved here.
        return this.displayPath;
    }

    @Override
    public final int getIndex() {
        return this.index;
    }

}
