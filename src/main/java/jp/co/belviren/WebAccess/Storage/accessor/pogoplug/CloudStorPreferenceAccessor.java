/*
 * Reads and holds the per-storage preference data of a cloud storage entry. loadPrefFile returns
 * null when the named file does not exist. Otherwise it creates a CloudStorPreference, records the
 * File in it, and fills it through the inherited two-argument loadPrefFile. CloudStorPreference
 * maps its account, share and icon fields to fixed keys in fromPreference and toPreference. Each
 * of these calls the superclass version first, so the common fields travel in the same data.
 */
package jp.co.belviren.WebAccess.Storage.accessor.pogoplug;

import android.content.Context;

import java.io.File;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.Storage.accessor.StorageCommonPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;

/**
 * ストレージの環境設定を読み込むためのクラス
 */
public class CloudStorPreferenceAccessor extends StorageCommonPreferenceAccessor {

	// ==========================================================================
	// スタティックメソッド
	// ==========================================================================

	/**
	 * ストレージの環境設定ファイル読み込み処理 ※共通処理はStorageCommonPreferenceAccessorにて実施
	 * 
	 * @param fileName
	 *            ストレージ環境設定ファイル名
	 * @return クラウドストレージのストレージプリファレンス情報(ファイルが存在しない場合はnull)
	 */
	public static CloudStorPreference loadPrefFile(Context c, String fileName) {
		CloudStorPreference cs = null;
		File file = new File(fileName);
		if (!file.exists()) {
			return cs;
		}
		// A new preference starts from the constructor defaults before the file's values are
		// applied.
		cs = new CloudStorPreference(c);
		cs.mFile = file;
		loadPrefFile(fileName, cs);
		return cs;
	}

	// ==========================================================================
	// メンバークラス
	// ==========================================================================

	/**
	 *  Cloudストレージのプリファレンス情報を保持するクラス
	 */
	public static class CloudStorPreference extends StorageCommonPreference {
		private static final String TAG = "CloudStorPreferenceAccessor";

		/**
		 * CloudStor用のプリファレンスタグ
		 */
		private static final String POGO_PREF_TAG_EMAIL = "Email";
		/**
		 * Key strings stored in the preference file; renaming one means existing files no longer
		 * supply that field.
		 */
		private static final String POGO_PREF_TAG_PASS = "password";
		private static final String POGO_PREF_TAG_SHARE = "share";
		private static final String POGO_PREF_TAG_SHARENAME = "shareName";
		private static final String POGO_PREF_TAG_TYPE = "Type";
		private static final String POGO_PREF_TAG_ICON = "Icon";
		private static final String NAS_PREF_TAG_ICON_NAME = "IconName";

		/**
		 * 環境設定のパラメータ群
		 */
		public File mFile; // 設定ファイルファイル
		/**
		 * Public fields copied to and from CloudStor by its loadPref and savePref; mType and mIcon
		 * both hold drawable resource ids.
		 */
		public String mEmail; // 登録メールアドレス
		public String mPassword; // パスワード
		public String mShareUrl; // 共有ストレージURL
		public String mShareName; // ストレージ表示名
		public int mType; // ストレージアイコン
		public int mIcon; // ストレージアイコン
		public String mIconName; // ストレージのアイコン名

		/**
		 * コンストラクタ
		 */
		public CloudStorPreference(Context c) {
			super(c);
			// Passes the POGOPLUG storage kind to the superclass's exclusive-control file name
			// setting.
			super.setExclusiveControlfileName(StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG);
			// Both icon fields start from the same cloud drawable id until preference data
			// supplies others.
			mType = R.drawable.cloud_cloudstor;
			mIcon = mType;
		}

		/**
		 * 環境設定ファイル読み込み結果からCloudStor情報設定
		 * 
		 * @param data
		 *            環境設定ファイル読み込み結果
		 */
		@Override
		public void fromPreference(PreferencesAccessor.Preference data) {
			// The superclass reads the common fields first. Each get then passes the current field
			// value as its default, so a missing key keeps the existing value, e.g. mIcon stays
			// R.drawable.cloud_cloudstor when Icon is absent.
			super.fromPreference(data);
			mEmail = data.get(POGO_PREF_TAG_EMAIL, mEmail);
			mPassword = data.get(POGO_PREF_TAG_PASS, mPassword);
			mShareUrl = data.get(POGO_PREF_TAG_SHARE, mShareUrl);
			mShareName = data.get(POGO_PREF_TAG_SHARENAME, mShareName);
			mType = data.get(POGO_PREF_TAG_TYPE, mType);
			mIcon = data.get(POGO_PREF_TAG_ICON, mIcon);
			mIconName = data.get(NAS_PREF_TAG_ICON_NAME, mIconName);
		}

		/**
		 * データ内の環境情報を保存
		 */
		@Override
		public PreferencesAccessor.Preference toPreference() {
			// The superclass builds the data with the common fields, and the cloud-specific keys
			// are added to that same object before it is returned.
			PreferencesAccessor.Preference data = super.toPreference();
			data.put(POGO_PREF_TAG_EMAIL, mEmail);
			data.put(POGO_PREF_TAG_PASS, mPassword);
			data.put(POGO_PREF_TAG_SHARE, mShareUrl);
			data.put(POGO_PREF_TAG_SHARENAME, mShareName);
			data.put(POGO_PREF_TAG_TYPE, mType);
			data.put(POGO_PREF_TAG_ICON, mIcon);
			data.put(NAS_PREF_TAG_ICON_NAME, mIconName);
			return data;
		}
	}
}
