/*
 * Loads a cloud storage setting file into CloudStorPreference, a storage-setting model that adds
 * an integer Type to the shared fields. The loader returns null when no file exists at the path.
 * Otherwise it records the File on the object and lets the inherited loadPrefFile fill it. The
 * nested type's toPreference and fromPreference run the parent conversion first, then write or
 * read the Type key.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.content.Context;

import java.io.File;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.ProtocolConsts;

/**
 * ストレージ設定ファイルアクセス用メソッド CloudStor固有
 * 
 */
public class CloudStorPreferenceSBAccessor extends StorageSettingPreferenceAccessor {

    /**
     * CloudStor固有のストレージ設定ファイルを読み込む
     * 
     * @param context
     *            コンテキスト
     * @param filePath
     *            ストレージ設定ファイルのパス
     * @return ストレージ設定ファイル(無い場合はnull)
     */
    public static CloudStorPreference loadPrefFile(Context context, String filePath) {

        CloudStorPreference prefCloudStor = null;
        File file = new File(filePath);
        // A missing file yields null rather than an empty object, so callers must check the
        // result.
        if (file.exists()) {
            prefCloudStor = new CloudStorPreference(context);
            prefCloudStor.mFile = file;
            loadPrefFile(filePath, prefCloudStor);
        }
        return prefCloudStor;
    }

    public static class CloudStorPreference extends StorageSettingPreference {
        private static final String POGO_PREF_TAG_TYPE = "Type";
        public int mType;

        public CloudStorPreference(Context context) {
            super(context);
            super.setExclusiveControlfileName(ProtocolConsts.STORAGE_KIND_POGOPLUG);
            mType = R.drawable.cloud_cloudstor;
            mIcon = mType;
        }

        @Override
        public void fromPreference(PreferenceSB pref) {
            super.fromPreference(pref);
            // The current mType is the fallback, so a file without a Type key keeps the drawable
            // default set in the constructor.
            mType = pref.get(POGO_PREF_TAG_TYPE, mType);
        }

        @Override
        public PreferenceSB toPreference() {
            PreferenceSB data = super.toPreference();
            data.put(POGO_PREF_TAG_TYPE, mType);
            return data;
        }
    }
}
