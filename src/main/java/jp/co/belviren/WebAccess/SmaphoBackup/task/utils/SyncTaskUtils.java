/*
 * Static helpers that convert file paths between the phone-side root and the storage-side root. On
 * the storage side a "/device-service" segment from getPathNameOfDeviceServiceName goes in front
 * of the storage root. The two match methods undo each other when given the same roots, names and
 * isAbsolute flag, and the trim method removes that same segment. Another pair joins a device name
 * and a service name into one map key and splits it back. The storage-type switches return fixed
 * values: "/" for a NAS root, and empty strings or empty pairs from the path lookups for every
 * type.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideTaskData;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;

/**
 * 同期処理に共通で利用されるユーティリティーメソッド群.<br>
 * <br>
 *
 */
public class SyncTaskUtils {

    /**
     * The private constructor keeps this class from being created, so it is used only through its
     * static methods.
     */
    private SyncTaskUtils() {
        // empty
    }

    /**
     * パターン：スマホ上のRootPathにされると、ストレジ上のRootPathに変換する.<br>
     * <br>
     * @param pathName
     * @param rootSmaphoPath
     * @param rootStoragePath
     * @param deviceName
     * @param serviceName
     * @return
     */
    public static String matchSmaphoRootToStorage(String pathName, String rootSmaphoPath, String rootStoragePath,
            boolean isAbsolute, String deviceName, String serviceName) {
        // A null or empty path is returned as is, so callers get back the same kind of empty value
        // they passed in.
        if (TextUtils.isEmpty(pathName)) {
            return pathName;
        }
        // スマホ側ルート指定用バスからストレージ側ルート指定用バスに変換する
        if (isAbsolute) {
            // In absolute mode the phone root is removed and nothing is added, so "/sdcard/a.jpg"
            // with root "/sdcard" becomes "/a.jpg". String.replace removes every occurrence, not
            // only the leading one.
            pathName = pathName.replace(rootSmaphoPath, "");
        } else {
            // Example: root "/sdcard", device "dev", service "svc", storage root "/backup" turns
            // "/sdcard/a.jpg" into "/dev-svc/backup/a.jpg". If either name is empty, only the
            // storage root is put in.
            pathName = pathName.replace(rootSmaphoPath, getPathNameOfDeviceServiceName(deviceName, serviceName)
                    + rootStoragePath);
        }

        return pathName;
    }

    /**
     * ストレージ上のRootPathにされると、スマホ上のRootPathに変換する<br>
     * <br>
     * @param pathName
     * @param rootSmaphoPath
     * @param rootStoragePath
     * @param deviceName
     * @param serviceName
     * @return
     */
    public static String matchStorageRootToSmapho(String pathName, String rootSmaphoPath, String rootStoragePath,
            boolean isAbsolute, String deviceName, String serviceName) {
        if (TextUtils.isEmpty(pathName)) {
            return pathName;
        }

        // ストレージ側ルート指定用バスからスマホ側ルート指定用バスに変換する
        if (isAbsolute) {
            // This reverses the absolute branch of matchSmaphoRootToStorage: "/a.jpg" becomes
            // "/sdcard/a.jpg".
            pathName = rootSmaphoPath + pathName;
        } else {
            // This reverses the relative branch: "/dev-svc/backup/a.jpg" loses "/dev-svc/backup"
            // and gets "/sdcard" in front, giving "/sdcard/a.jpg".
            pathName = rootSmaphoPath + pathName.replace(
                    getPathNameOfDeviceServiceName(deviceName, serviceName) + rootStoragePath, "");
        }

        return pathName;
    }

    /**
     * ストレージのRootのContentsIdを取得する
     * @param storageType {@link Storage.StorageType}
     * @return StorageRootPathのContentsId
     */
    public static String getStorageRootContentsId(Storage.StorageType storageType) {
        // Only NAS has a root id; any other type gives null, so callers must handle null. A null
        // storageType throws a NullPointerException at the switch.
        switch (storageType) {
            case NAS:
                return "/";
            default:
                return null;
        }
    }

    /**
     * ストレージパスからDeviceIdを取得する<br>
     * TODO: まだ実装していない 
     * 
     * @param pathName
     * @return Device id
     */
    public static String getDeviceIdFromPath(String pathName, String rootStoragePath, StorageCommon storageCommon,
            StorageSideTaskData asyncTaskDataStorage, boolean isAbsolute) {

        // Every storage type falls through to the same break, so the result is "" whatever the
        // arguments are.
        switch (storageCommon.getStorageType()) {
            case NAS:
            default:
                break;
        }

        return "";
    }

    /**
     * ストレージパスからServiceIdを取得する<br>
     * TODO: まだ実装していない 
     * 
     * @param pathName
     * @return Service id
     */
    public static String getServiceIdFromPath(String pathName, String rootStoragePath, StorageCommon storageCommon,
            StorageSideTaskData asyncTaskDataStorage, boolean isAbsolute) {

        // As in getDeviceIdFromPath, every type reaches the same break, and "" is returned.
        switch (storageCommon.getStorageType()) {
            case NAS:
            default:
                break;
        }

        return "";
    }

    /**
     * ストレージパス（ファイルパス）で与えられたファイルのデバイス名とサービス名の配列を返す
     * 
     * @param pathName ストレージパス
     * @param rootStoragePath
     * @param storageCommon
     * @param asyncTaskDataStorage
     * @param isAbsolute
     * @return {DeviceName, ServiceName}
     */
    public static String[] getDeviceNameAndServiceName(String pathName, String rootStoragePath,
            StorageCommon storageCommon, StorageSideTaskData asyncTaskDataStorage, boolean isAbsolute) {

        // The pair starts as two empty strings, and no branch changes it, so callers always get
        // {"", ""}.
        String[] deviceServiceName = new String[] { "", "" };

        switch (storageCommon.getStorageType()) {
            case NAS:
            default:
                break;
        }

        return deviceServiceName;
    }

    static final String DELIMITER_DEVICENAME_SERVICENAME = "#!#smaphobackup#!#";

    /**
     * The key is device name, then the delimiter, then service name, for example
     * "dev#!#smaphobackup#!#svc". parseKeyOfCloudstorKeyInfo reverses this.
     */
    public static String makeKeyOfCloudstorKeyInfo(String deviceName, String serviceName) {
        // 一意に特定できる用に重複しないように「deviceName」+ 「#!#smaphobackup#!#」 + 「serviceName」 をキーとしてHashMapを利用する
        return deviceName + DELIMITER_DEVICENAME_SERVICENAME + serviceName;
    }

    /**
     * String.split treats the delimiter as a regex, and it works here only because '#' and '!' are
     * plain characters in Java regex. "dev#!#smaphobackup#!#svc" gives {"dev","svc"}. A key with
     * an empty service name gives a one-element array, because split drops trailing empty strings.
     * A null or empty key gives {"", ""}.
     */
    public static String[] parseKeyOfCloudstorKeyInfo(String key) {
        String[] deviceNameAndServiceName = new String[] { "", "" };
        if (!TextUtils.isEmpty(key)) {
            deviceNameAndServiceName = key.split(DELIMITER_DEVICENAME_SERVICENAME);
        }
        return deviceNameAndServiceName;
    }

    private static Pattern mHiddenFilePathPattern;

    /**
     * プロトコルからパスにデバイス、サービス名を追加する為のパス文字列を組み立てる
     */
    public static String getPathNameOfDeviceServiceName(String deviceName, String serviceName) {
        // If either name is missing, the segment is left out entirely rather than half-built, so a
        // path with no device gets no "/-svc" part.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(serviceName)) {
            return "";
        } else {
            return "/" + deviceName + "-" + serviceName;
        }
    }

    /**
     * 指定されたパスからデバイス＆サービス名を除去する。（非表示機能用）
     * @param pathName
     * @param deviceName
     * @param serviceName
     * @param isAbsolute
     * @return デバイス＆サービス名を除去したパス
     */
    public static String trimPathNameOfDeviceServiceName(String pathName, String deviceName, String serviceName, boolean isAbsolute) {

        // This removes only the first "/device-service" segment. For example,
        // "/dev-svc/backup/a.jpg" becomes "/backup/a.jpg". The isAbsolute argument does not change
        // the result.
        if (TextUtils.isEmpty(pathName)) {
            return pathName;
        }

        // デバイス名・サービス名は正規表現ではなく文字列として扱う
        return pathName.replaceFirst(Pattern.quote(getPathNameOfDeviceServiceName(deviceName, serviceName)), "");

    }

}
