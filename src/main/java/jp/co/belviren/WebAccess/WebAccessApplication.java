/*
 * Holds process-wide state in static fields: the application settings, the storage lists, the
 * active backup and sync storages, and flags that other screens read. onCreate fills these in
 * order (settings, storage lists, backup storage, sync storage), then sets the HTTPS defaults and
 * registers the receivers. It also starts an optional Wi‑Fi poll timer, queues a remote
 * privacy-policy version check and starts an SD card migration judge thread. Storages are read
 * from preference files and written back through each storage's own save method. Settings are
 * copied field by field between the in-memory object and its file by loadAppSettings and
 * saveAppSettings. The alarm helpers schedule broadcasts to AppReceiver for timed backups, Wi‑Fi
 * backups and Wi‑Fi sync.
 */
package jp.co.belviren.WebAccess;

import autobackup.AutoBackupSettings;
import storage.BackupConfig;
import storage.BackupTarget;
import app.filebrowser.FileListViewModel;
import w3.NasHttpClients;
import app.media.FileUtil;
import app.media.RegexFilenameFilter;
import app.callarel.IconPreferenceLoader;
import app.network.PeerHostVerifier;
import app.network.ValidityTrustManager;
import app.nas.preference.CallaRelLoader;
import app.nas.preference.NasPreferenceUpdater;
import app.prefs.PrefsAccessor;
import app.prefs.PrefsSaver;
import app.prefs.AppSettings;
import settings.Version;
import storage.StorageListLoader;
import app.ui3.MultiActionClickListener;
import app.util.ButtonEnabledOnCheckListener;
import app.util.CheckBoxConfirmClickListener;
import app.util.OpenLinkClickListener;
import app.util.SdCardAccessClickListener;
import app.util.SdCardMigrationJudge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.text.HtmlCompat;

import app.ui.TaskRunnable;
import app.util.SdCardMigrationRunnable;

import documentfile.DocumentFile;
import documentfile.TreeDocumentFile;

import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.SmaphoBackup.service.AppReceiver;
import jp.co.belviren.WebAccess.SmaphoBackup.service.CameraReceiver;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * アプリケーション全体で保持する変数等を管理するクラス
 *
 */
public class WebAccessApplication extends Application {

	/**
	 * バックアップストレージ一覧
	 */
	public static ArrayList<BackupTarget> storageList;
	/**
	 * メインで利用している、自動バックアップを許可しているストレージ
	 */
	public static BackupConfig backupStorage;
	/**
	 * 複数ストレージに共有しているストレージ
	 */
	public static ArrayList<BackupTarget> shareStorageList;
	/**
	 * アプリケーション設定
	 */
	public static AppSettings settings;

	public static boolean reloadRequired = false;

	/**
	 * SDカードマイグレーションアクティブフラグ
	 */
	public static boolean migrationActive = false;

	/**
	 * Filled from a string resource in onCreate.
	 */
	public static String nasUrl;

	public static long lastAccessTime;

	public static String sharedText = "";

	/**
	 * 充電状態の監視
	 */
	public final BatteryReceiver batteryReceiver = new BatteryReceiver();

	/**
	 * カメラボタン用
	 */
	public CameraReceiver cameraReceiver;

	/**
	 * 大きい画面でない場合はfalse
	 */
	public static boolean largeScreen = false;

	/**
	 * 同期ストレージ
	 */
	public static BackupConfig syncStorage;

	/**
	 * startWifiWaitTimer assigns a new timer here on each call, and onLowMemory and onTerminate
	 * cancel whichever timer the field holds at that moment.
	 */
	public static Timer wifiWaitTimer;

	public static Nas currentNas;

	/**
	 * Set and cleared by the callbacks of the connection built in getServiceConnection, so it is
	 * null until a bind through that connection completes.
	 */
	public static WebAccessService webAccessService;
	public static ServiceConnection serviceConnection;

	public static boolean ready = true;

	/**
	 * バックアップ実行中なら true
	 */
	public static boolean backupPending = false;

	/**
	 * アップデートがある場合はtrue
	 */
	public static boolean updateAvailable;

	/**
	 * リモートのバージョン
	 */
	public static double remoteVersion;

	/**
	 * リモート定義ファイルの最終更新日
	 */
	public static String lastModified = "";

	/**
	 * リモート定義ファイルの掲示期間
	 */
	public static String noticePeriod = "";

	/**
	 * プライバシーポリシーに同意済みなら true 。
	 */
	public static boolean privacyPolicyAgreed = false;

	/**
	 * Created and loaded in onCreate; in this class its version is only logged.
	 */
	public static IconPreferenceLoader preferenceManager;

	/**
	 * アイコンローダー
	 */
	public static CallaRelLoader iconLoader;

	/**
	 * Replaced with a new empty map on every onCreate.
	 */
	public static ConcurrentHashMap pendingRequests;

	/**
	 * Assigned near the end of onCreate, so getInstance returns null to anything that runs before
	 * that point, including earlier steps of onCreate itself.
	 */
	public static WebAccessApplication instance;

	/**
	 * SDカードマイグレーションスレッド
	 */
	public Thread migrationThread = null;

	public FileListViewModel sdCardMigrator = null;

	public static boolean combineStorageFlag = false;


	/**
	 * 共有ストレージ一覧を読み込む
	 */
	public static void loadShareStorage(final Context context) {

		Log.d("WebAccessApplication", "loadShareStorageList");
		// clear empties the list object that callers may already hold, even though the field is
		// replaced by a freshly built list at the end of this method.
		if (shareStorageList == null) {
			shareStorageList = new ArrayList<>();
		}
		shareStorageList.clear();

		Log.d("StorageListFile", "loadShareStorageList");

		// Creates the preferences folder if it is missing, so listFiles below has a directory to
		// scan.
		final File file = new File(PrefsAccessor.getPrefsPath(context));
		if (!file.exists()) {
			file.mkdirs();
		}

		final ArrayList<BackupTarget> list = new ArrayList<>();
		// Matches names such as nasshare_preference3.xml. listFiles returns null if the folder
		// cannot be read, and then the list stays empty.
		final File[] files = (new File(PrefsAccessor.getPrefsPath(context))).listFiles(new RegexFilenameFilter("nasshare_preference[0-9]+\\.xml"));
		if (files != null) {

			for (final File f : files) {
				final Nas storage = new Nas();
				storage.loadPref(context, f.getPath());
				list.add(storage);
			}
		}

		// 番号順に並び替え
		Collections.sort(list, new StorageListLoader.StorageSortComparator());

		// ソートされたものをセット
		for (int i = 0; i < list.size(); i++) {

			// After sorting, each storage gets its position (0, 1, 2, ...) as its index and is
			// saved back under its own file name, so the stored indexes follow list order.
			list.get(i).setIndex(i);

			// 設定を保存します
			list.get(i).save(context, list.get(i).getFileName());
		}
        Log.d("StorageListFile", "mShareStorageList : list size = " + list.size());

		shareStorageList = list;
	}

	/**
	 * ストレージ一覧を読み込む
	 */
	public static void loadStorageList(final Context context) {

		Log.d("WebAccessApplication", "loadStorageList");
		// The null check and clear only touch the old list object; the field is then replaced
		// wholesale by the loader's result.
		if (storageList == null) {
			storageList = new ArrayList<>();
		}
		storageList.clear();

		storageList = StorageListLoader.loadStorages(context);
	}

	public static void loadSyncStorage(final Context context) {
		Log.d("WebAccessApplication", "loadSyncStorage");

		// Picks the storage whose syncMode is 2; if several match, the last one in loader order
		// wins, and if none matches syncStorage becomes null.
		boolean isEnable = false;

		ArrayList<BackupTarget> list = StorageListLoader.loadStorages(context);
		for (int i = 0; list.size() > i; i++) {
			// The cast requires every loaded storage to be a BackupConfig; any other type throws
			// ClassCastException.
			BackupConfig sd = (BackupConfig) list.get(i);
			if (sd.syncMode == 2) {
				syncStorage = sd;
				isEnable = true;
			}
		}

		if (!isEnable) {
			syncStorage = null;
		}
	}

	/**
	 * バックアップのストレージを復元 シェアストレージは含まない
	 */
	public static void loadBackupStorage(final Context context) {
		Log.d("WebAccessApplication", "loadBackupStorage");

		boolean isEnable = false;

		ArrayList<BackupTarget> list = StorageListLoader.loadStorages(context);

		for (int i = 0; list.size() > i; i++) {

			final BackupConfig storage = (BackupConfig) list.get(i);
			// State 2 marks the active automatic backup, while state 1 means backup is permitted
			// but not active. Only state 2 is picked here, and with several state-2 entries the
			// last one wins.
			switch(storage.backupState) {
				case 2:
					backupStorage = storage;
					isEnable = true;
					break;
			}
		}

		if (!isEnable) {
			backupStorage = null;
		}
	}

	/**
	 * ストレージからアプリケーション設定を取得する
	 *
	 * @param context
	 */
	public static void loadAppSettings(final Context context) {
		Log.v("AppSettings", "loadAppSettings");

		// Makes sure the preferences folder exists before the file path inside it is built.
		final File filePath = new File(PrefsAccessor.getPrefsPath(context));
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		// The folder string is joined directly with the file name, so getPrefsPath must end with a
		// separator.
		final String path = PrefsAccessor.getPrefsPath(context) + context.getPackageName() + "_preferences.xml";

		final AppSettings newSettings = new AppSettings();
		AppSettings src;
		// With no file, src stays null and the new settings keep the AppSettings defaults. Nothing
		// is written on that path, so appNo and registeredDate are not assigned or saved.
		if (!(new File(path)).exists()) {
			src = null;
		} else {
			src = new AppSettings();
			src.applyPrefs(PrefsAccessor.loadPrefFile(path));
		}

		new File(path);

		// オブジェクト初期化
		newSettings.prefsPath = path;

		if (null != src) {

			// 設定ファイルからの読み込み
			newSettings.appNo = src.appNo;
			newSettings.registeredDate = src.registeredDate;
			newSettings.macAddress = src.macAddress;
			newSettings.background = src.background;
			newSettings.backgroundSystemDefault = src.backgroundSystemDefault;
			newSettings.slideshowInterval = src.slideshowInterval;
			newSettings.autoUploadFolderName = src.autoUploadFolderName;
			newSettings.autoUploadStorageName = src.autoUploadStorageName;
			newSettings.wifiAutoUpload = src.wifiAutoUpload;
			newSettings.openDialogShow = src.openDialogShow;
			newSettings.autoUploadInitialSetting = src.autoUploadInitialSetting;

			// imageQuality is stored as width "x" height; for example, "1280x720" gives the pair
			// (1280, 720). If either part is not a number, the size falls back to (0, 0).
			final String quality[] = src.imageQuality.split("x");
			try {
				newSettings.imageSize = new Pair<Integer , Integer>(Integer.parseInt(quality[0]),
						Integer.parseInt(quality[1]));
			} catch (NumberFormatException err) {
				Log.d("Load StorageParameter", "NumberFormatException : " + src.imageQuality);
				newSettings.imageSize = new Pair<Integer , Integer>(0, 0);
			}
			newSettings.powerConnection = src.powerConnection;
			newSettings.firstStarting = src.firstStarting;
			newSettings.firstStartingWithWelcomeView = src.firstStartingWithWelcomeView;
			newSettings.listViewStyle = src.listViewStyle;
			newSettings.sdCardRootDirectory = src.sdCardRootDirectory;
			newSettings.sdCardSavePath = src.sdCardSavePath;
			newSettings.runtimePermissionImportNasAlertDenial = src.runtimePermissionImportNasAlertDenial;
			newSettings.privacyPolicyVersion = src.privacyPolicyVersion;
			newSettings.privacyPolicyLastModified = src.privacyPolicyLastModified;
			newSettings.privacyPolicyNoticePeriod = src.privacyPolicyNoticePeriod;
			newSettings.autoPreferenceUpdateEnabled = src.autoPreferenceUpdateEnabled;
			newSettings.sdCardMigrationNotAskAgain = src.sdCardMigrationNotAskAgain;

			// アプリ番号が範囲外なら振り直す
			if (newSettings.appNo <= 0 || 100000000 < newSettings.appNo) {
				// 1から99999999の乱数を生成
				src.appNo = (new Random(System.currentTimeMillis())).nextInt(99999999) + 1;
				// nextInt(99999999) yields 0 to 99999998, so adding 1 gives 1 to 99999999. The
				// number is written into src and saved at once, so the same number is loaded next
				// time.
				newSettings.appNo = src.appNo;

				PrefsSaver.savePrefs(path, src);
			}

            // 登録日時
            if (newSettings.registeredDate.equals("")) {
                // 端末時刻から取得
                final Calendar cal = Calendar.getInstance();

                // Calendar months are zero-based, hence the +1. No field is zero-padded, so a
                // single-digit month, hour or minute is written as one digit.
                final String year = String.valueOf(cal.get(Calendar.YEAR));
                final String month = String.valueOf((cal.get(Calendar.MONTH)+1));
                final String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

                final String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                final String minute = String.valueOf(cal.get(Calendar.MINUTE));
                final String second = String.valueOf(cal.get(Calendar.SECOND));

                // ストレージに登録日時を保存
                src.registeredDate = newSettings.registeredDate = year+ "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;

                // src still holds the values read from the file, plus any appNo reassigned above,
                // so saving it stores the new date together with those values.
                PrefsSaver.savePrefs(path, src);
            }

			Log.v("Load StorageParameter", newSettings.appNo + " load");
		}

		// The static field is replaced in one assignment, only after the new object is fully
		// built.
		settings = newSettings;
	}

	/**
	 * 指定パスのフォルダが存在することを確認し、無ければ作成する
	 */
	public static boolean isStorageWritable(final Uri uri, final String selPath) {
		// AndroidSdkVersion 29より大きかったら
		if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
			// ファイルが存在しない場合作成する
			final File file = new File(selPath);
			// Above API 29 a plain File path is used; mkdirs returns false when the folders could
			// not be created.
			if (false == file.exists()) {
				return file.mkdirs();
			} else {
				return true;
			}
		} else {
			// On API 29 and below, the path is resolved inside the document tree granted for uri.
			// If any folder is missing, ensureDocumentPath creates the chain. Both calls need
			// getInstance to be set.
			final DocumentFile doc = WebAccessApplication.findDocumentFile(
					WebAccessApplication.getInstance().getApplicationContext()
					, selPath
					, uri.toString()
			);
			if (doc == null) {
				return WebAccessApplication.ensureDocumentPath
						(
								WebAccessApplication.getInstance()
								, uri
								, selPath
						);
			} else {
				return true;
			}
		}
	}

	/**
	 * SDカードのルートと保存先パスを設定に保存する
	 */
	public static void saveSdCardDirectory(final Uri uri, final String path) {
		// Requires loaded settings. The tree URI is kept as text and both values reach the
		// preferences file through saveAppSettings.
		settings.sdCardRootDirectory = uri.toString();
		settings.sdCardSavePath = path;
		WebAccessApplication.getInstance().getApplicationContext();
		saveAppSettings();
	}



	/**
	 * Deletes the storage's stored data and removes it from the list. With a null or empty list,
	 * get throws IndexOutOfBoundsException. The remaining entries keep their old index values
	 * until loadShareStorage renumbers them.
	 */
	public static void deleteShareStorage(int index) {
		Log.d("WebAccessApplication", "[deleteShareStorage] mShareStorageList=" + shareStorageList +"index="+index);

		if (shareStorageList == null) {
			shareStorageList = new ArrayList<BackupTarget>();
		}
		BackupTarget storage = shareStorageList.get(index);
        Log.d("StorageListFile", "[deleteStorage] storage = " + storage);
		storage.delete();
		shareStorageList.remove(index);
	}



	/**
	 * Same steps as deleteShareStorage, applied to the main storage list; the index must be in
	 * range.
	 */
	public static void deleteStorage(int index) {
		Log.d("WebAccessApplication", "[deleteStorage] mStorageList=" + storageList +"index="+index);

		if (storageList == null) {
			storageList = new ArrayList<BackupTarget>();
		}
		BackupTarget storage = storageList.get(index);
		Log.d("StorageListFile", "[deleteStorage] storage = " + storage);
		storage.delete();
		storageList.remove(index);
	}


	/**
	 * 自動保存しているバックアップストレージを更新 シェアストレージは含まない
	 */
	public static void saveStorageList(final Context context) {
		Log.d("WebAccessApplication", "saveStorageList");

		if (storageList == null) {
			storageList = new ArrayList<>();
		}
		// Writes each storage back to its own file name; an empty or missing list writes nothing.
		final ArrayList<BackupTarget> list = storageList;

		Log.d("StorageListFile", "saveStorageList");

		for (int i = 0; list.size() > i; i++) {
			list.get(i).save(context, list.get(i).getFileName());
		}

		Log.d("StorageListFile", "loadStorageList : list size = " + list.size());
	}

	/**
	 * ストレージに現在指定されているアプリケーション設定を反映
	 */
	public static void saveAppSettings() {

		// Requires loadAppSettings to have run, because settings, prefsPath and imageSize are used
		// without null checks.
		final AppSettings tmpSettings = getAppSettings();

		final String path = tmpSettings.prefsPath;

		final AppSettings dst = new AppSettings();

		dst.appNo =  tmpSettings.appNo;
		dst.registeredDate = tmpSettings.registeredDate;
		dst.macAddress = tmpSettings.macAddress;
		// The version field is always written as 82, whatever value was loaded.
		dst.webaccessVersion = 82;
		dst.background = tmpSettings.background;
		dst.backgroundSystemDefault = tmpSettings.backgroundSystemDefault;
		dst.slideshowInterval = tmpSettings.slideshowInterval;
		dst.autoUploadFolderName = tmpSettings.autoUploadFolderName;
		dst.autoUploadStorageName = tmpSettings.autoUploadStorageName;
		dst.wifiAutoUpload = tmpSettings.wifiAutoUpload;
		dst.openDialogShow = tmpSettings.openDialogShow;
		dst.autoUploadInitialSetting = tmpSettings.autoUploadInitialSetting;
		// Turns imageSize back into the text that loadAppSettings splits; for example, (1280, 720)
		// becomes "1280x720".
		dst.imageQuality = tmpSettings.imageSize.first.toString() + "x" + tmpSettings.imageSize.second.toString();
		dst.macAddress = tmpSettings.macAddress;
		dst.powerConnection = tmpSettings.powerConnection;
		dst.firstStarting = tmpSettings.firstStarting;
		dst.firstStartingWithWelcomeView = tmpSettings.firstStartingWithWelcomeView;
		dst.listViewStyle = tmpSettings.listViewStyle;
		dst.sdCardRootDirectory = tmpSettings.sdCardRootDirectory;
		dst.sdCardSavePath = tmpSettings.sdCardSavePath;
		dst.runtimePermissionImportNasAlertDenial = tmpSettings.runtimePermissionImportNasAlertDenial;
		dst.privacyPolicyVersion = tmpSettings.privacyPolicyVersion;
		dst.privacyPolicyLastModified = tmpSettings.privacyPolicyLastModified;
		dst.privacyPolicyNoticePeriod = tmpSettings.privacyPolicyNoticePeriod;
		dst.autoPreferenceUpdateEnabled = tmpSettings.autoPreferenceUpdateEnabled;
		dst.sdCardMigrationNotAskAgain =  tmpSettings.sdCardMigrationNotAskAgain;

        PrefsSaver.savePrefs(path, dst);
	}

	public static BackupConfig getBackupStorageSetting(final AutoUploadConfigureActivity activity) {
		Log.d("WebAccessApplication", "getBackupStorageSettingNum");
		// Returns the last storage, in loader order, whose state is 1 or 2, or null if there is
		// none. Unlike loadBackupStorage, it leaves backupStorage unchanged.
		BackupConfig enableStorage = null;

		ArrayList<BackupTarget> list = StorageListLoader.loadStorages(activity);

		// バックアップ許可のあるストレージを取得
		for (int i = 0; list.size() > i; i++) {
			final BackupConfig storage = (BackupConfig) list.get(i);

			if (storage.backupState == 1
			|| storage.backupState == 2
			) {
				enableStorage = storage;
			}
		}
		return enableStorage;
	}

	/**
	 * 対応したストレージのみを選択して 自動バックアップを有効化
	 */
	public static void enableBackupStorage(final Context context) {
		Log.d("WebAccessApplication", "ableBackupStorage");
		ArrayList<BackupTarget> list = StorageListLoader.loadStorages(context);

		for (int i = 0; list.size() > i; i++) {

			final BackupConfig storage = (BackupConfig) list.get(i);

			// Each storage in state 1 is switched to 2, saved, and stored in backupStorage. If
			// several are in state 1, all become active and the last one stays in the field.
			if (storage.backupState == 1) {
				storage.backupState = 2;
				((Nas) storage).save(context, storage.fileName);
				backupStorage = storage;
			}

		}
	}



	/**
	 * 全ストレージの自動バックアップを無効化
	 */
	public static void cleanAllBackupStorage(final Context context) {
		Log.d("WebAccessApplication", "allcleanBackupStorage");

		ArrayList<BackupTarget> list = StorageListLoader.loadStorages(context);

		for (int i = 0; list.size() > i; i++) {
			BackupConfig storage = (BackupConfig) list.get(i);
			// States 1 and 2 are reset to 0 and saved; storages already at 0 are not rewritten.
			switch (storage.backupState) {
				case 2:
				case 1:
					storage.backupState = 0;
					((Nas) storage).save(context, storage.fileName);
					break;
			}
		}
		backupStorage = null;
	}



	/**
	 * メインのバックアップストレージの自動バックアップを無効化する。
	 * 該当ストレージがなかった場合は何もしない。
	 */
	public static void disableBackupStorage(final Context context) {
		Log.d("WebAccessApplication", "disableBackupStorage");
		if (backupStorage != null) {
			// Moves the active storage back to state 1, so countBackupStorages still counts it but
			// loadBackupStorage no longer picks it.
			backupStorage.backupState = 1;
			((Nas) backupStorage).save(context, backupStorage.fileName);
		}

		backupStorage = null;

	}

	/**
	 * バックアップを許可しているストレージの数を取得
	 *
	 */
	public static int countBackupStorages(Context context) {
		Log.d("WebAccessApplication", "getBackupStorageSettingNum");
		int enableCount = 0;
		ArrayList<BackupTarget> list = StorageListLoader.loadStorages(context);

		// バックアップ許可のあるストレージをカウント
		for (int i = 0; list.size() > i; i++) {
			final BackupConfig storage = (BackupConfig) list.get(i);

			// Counts both the permitted state (1) and the active state (2).
			switch (storage.backupState) {
				case 2:
				case 1:
					enableCount++;
					break;
			}
		}
		return enableCount;
	}

	/**
	 * 自動バックアップの有効タイミングを設定して有効化する
	 */
	public static void scheduleAutoBackup(final Context context) {
		// The request code 0 together with this action and component identifies the alarm, so a
		// PendingIntent built the same way, as in cancelAutoBackup, refers to the same alarm.
		Intent intent = new Intent(context, AppReceiver.class);
		intent.setAction("AUTO_BACKUP");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context
				, 0
				, intent
				// Android 12の場合、PendingIntentの生成時にFLAG_IMMUTABLE必須
				, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);

		// With no active backup storage, nothing is scheduled or cancelled and the stored
		// next-backup text is left as it is.
		if (backupStorage == null) {
			return;
		}
		String dateFormat = "";
		if (backupStorage.intervalEnabled) {
			Calendar calendar = Calendar.getInstance();
			// intervalValue is in minutes; for example, 60 sets one wake-up alarm an hour from
			// now. Cancelling first replaces any earlier alarm of this kind.
			calendar.add(Calendar.MINUTE, backupStorage.intervalValue);

			alarmManager.cancel(pendingIntent);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

			// Formats month, day, hour and minute for display, with US locale digits.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
			dateFormat = sdf.format(calendar.getTime());
			LogUtil.v("WebAccessApplication", "自動バックアップを開始");
		} else {
			// When interval backup is off, the alarm is removed and dateFormat stays empty, which
			// clears the next-backup text saved below.
			alarmManager.cancel(pendingIntent);
			LogUtil.v("WebAccessApplication", "自動バックアップを終了");
		}

		// The next-backup text is saved into the storage's own preference file and also copied
		// onto the in-memory storage.
		AutoBackupSettings.AutoBackupSettingsBuilder backup = AutoBackupSettings.load(context, backupStorage.fileName, ((Nas) backupStorage).storageType);
		backup.afterBackup = dateFormat;
		PrefsSaver.savePrefs(backupStorage.fileName, backup);
		backupStorage.nextBackupText = dateFormat;
	}

	/**
	 * Wifi接続時の自動バックアップを設定する
	 */
	public static void scheduleAutoBackupWifi(final Context context) {
		Intent intent = new Intent(context, AppReceiver.class);
		// A different action makes this a separate PendingIntent, so it does not replace or cancel
		// the interval alarm.
		intent.setAction("AUTO_BACKUP_WIFI");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context
				, 0
				, intent
				// Android 12の場合、PendingIntentの生成時にFLAG_IMMUTABLE必須
				, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);

		if (backupStorage == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// wifiTimeValue is in seconds; for example, 30 fires the broadcast 30 seconds after the
		// Wi‑Fi check.
		calendar.add(Calendar.SECOND, backupStorage.wifiTimeValue);

		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * ブラウザが見つからない旨のダイアログを表示する
	 */
	public static void showBrowserNotFoundAlert(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
		builder.setTitle(R.string.dialog_title_browser_not_found);
		builder.setMessage(R.string.dialog_message_browser_not_found);
		// With a null listener the button still appears, and tapping it only closes the dialog.
		builder.setPositiveButton(R.string.dialog_button_positive_browser_not_found, null);
		builder.create().show();
	}

	/**
	 * オートバックアップをキャンセルする
	 */
	public static void cancelAutoBackup(final Context context) {
		// Builds the same intent and request code as scheduleAutoBackup so the cancel matches that
		// alarm; the Wi‑Fi backup alarm is left alone.
		Intent intent = new Intent(context, AppReceiver.class);
		intent.setAction("AUTO_BACKUP");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context
				, 0
				, intent
				// Android 12の場合、PendingIntentの生成時にFLAG_IMMUTABLE必須
				, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		LogUtil.v("WebAccessApplication", "自動バックアップを終了");
	}

	/**
	 * 5秒ごとにWifi接続状態をチェックするタイマーを起動する
	 */
	public static void startWifiWaitTimer(final Context appContext) {

		// The one-element array is a mutable flag shared between the timer task and each
		// TaskRunnable it posts; the task reads element 0 to decide whether to act.
		final Boolean[] wifiDetected = { false };
		final Handler handler = new Handler(Looper.getMainLooper());

		// Timer(false) uses a non-daemon thread. The schedule call runs the task first after five
		// seconds and then every five seconds until cancelled.
		wifiWaitTimer = new Timer(false);
		wifiWaitTimer.schedule(new TimerTask() {

			private static final int DISABLE = 0;
			private static final int WIFI = 5;

			@Override
			public void run() {
				// ５秒ごとにWiFi接続状態をチェック
				TaskRunnable wifiRecvRunnable = new TaskRunnable(appContext, WIFI, wifiDetected);
				// The runnable is queued on the main thread, while the flag below is read
				// immediately on the timer thread, so this check does not wait for the runnable to
				// run.
				handler.post(wifiRecvRunnable);

				// Wifi検出時の処理
				if (wifiDetected[0]) {

					LogUtil.v("WebAccessApplication", "Wifi検出");

					// Sync is set up only when the current network's SSID equals the SSID
					// configured on the sync storage and sync on Wi‑Fi is enabled.
					if (syncStorage != null && syncStorage.syncSsid.equals(MobileUtil.getEssId(appContext))) {

						// Wifiが接続されていて、同期要求に設定されているときに同期設定
						if (syncStorage.syncOnWifi) {
							LogUtil.v("WebAccessApplication", "WIFI接続から同期を設定");
							Intent intent = new Intent(appContext, AppReceiver.class);
							intent.setAction("AUTO_SYNC_WIFI");
							PendingIntent pendingIntent = PendingIntent.getBroadcast(
									appContext
									, 0
									, intent
									// Android 12の場合、PendingIntentの生成時にFLAG_IMMUTABLE必須
									, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
							AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(ALARM_SERVICE);

							if (syncStorage != null) {
								Calendar calendar = Calendar.getInstance();
								// Schedules the sync broadcast syncDelaySeconds from now.
								// Cancelling first keeps at most one pending Wi‑Fi sync alarm.
								calendar.add(Calendar.SECOND, syncStorage.syncDelaySeconds);

								alarmManager.cancel(pendingIntent);
								alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
							}
						}
					}

					// The same SSID check is made for the active backup storage;
					// scheduleAutoBackupWifi applies the delay.
					if (backupStorage != null && backupStorage.wifiSsid.equals(MobileUtil.getEssId(appContext))) {

						// Wifiが接続されていて、バックアップ対象ストレージに設定されているときにバックアップ設定
						if (backupStorage.wifiTimeEnabled) {
							LogUtil.v("WebAccessApplication", "WIFI接続からバックアップを設定");
							scheduleAutoBackupWifi(appContext);
						}
					}
				}
			}
		}, 5000, 5000);
	}

	/**
	 * アプリケーション設定を取得する
	 */
	public static AppSettings getAppSettings() {
		return settings;
	}

	public static BackupConfig getBackupStorage() {
		return backupStorage;
	}

	public static WebAccessApplication getInstance() {
		return instance;
	}

	/**
	 * ストレージリストを取得する
	 *
	 */
	public static ArrayList<BackupTarget> getStorageList() {
		// Never returns null: a missing list is replaced by an empty one, which is kept in the
		// field so later additions are shared.
		if (storageList != null) {
			return storageList;
		}
		storageList = new ArrayList<>();
		return storageList;
	}

	/**
	 * シェアストレージリストを取得する
	 *
	 */
	public static ArrayList<BackupTarget> getShareStorageList() {
		if (shareStorageList != null) {
			return shareStorageList;
		}
		shareStorageList = new ArrayList<>();
		return shareStorageList;
	}

	/**
	 * アプリケーションのバージョン情報を返す
	 */
	public static String getAppVersion() {
		// Splits on the en dash and keeps the first part, so the result is "1.79".
		return "1.79\u201313".split("\u2013")[0];
	}

	/**
	 * ツリーURIからパスをたどってドキュメントファイルを取得する
	 *
	 * @param path
	 * @param uri
	 * @return 存在しない場合は null
	 */
	public static DocumentFile findDocumentFile(final Context context, final String path, final String uri) {

		// The walk starts at the root of the granted tree.
		DocumentFile doc = DocumentFile.fromTreeUri(context, Uri.parse(uri));
		String[] paths = path.replaceFirst("^/", "").split("/");

		// The leading slash is dropped and the first two segments stand for the tree root; for
		// example, "/storage/ABCD-1234/Download/x" looks up Download and then x.
		for (int i = 0; i < paths.length; i++) {
			if (i == 0 || i == 1) {
				// mnt -> sdcard
				continue;
			}
			// Any missing segment ends the walk with null.
			doc = doc.findFile(paths[i]);
			if (doc == null) {
				return null;
			}
		}
		// A path of two or fewer segments returns the tree root itself when it exists.
		if (doc.exists()) {
			return doc;
		} else {
			return null;
		}
	}

	/**
	 * メイン以外の外部ストレージファイルフォルダの絶対パスを返す。無ければ null。
	 * @param context
	 * @return
	 */
	public static String getSecondaryExternalDir(final Context context) {

		// 外部ストレージファイル フォルダ。
		final File primary = context.getExternalFilesDir(null);
		// 外部ストレージ フォルダリスト
		final File[] externalFilesDirs = context.getExternalFilesDirs(null);

		// Returns the first non-null app folder that differs from the primary one. Null entries
		// appear for volumes that are not currently available.
		if (externalFilesDirs == null) {
			return null;
		}

		// 外部ストレージ フォルダからメインのストレージファイルフォルダーを外す
		for (final File file : externalFilesDirs) {
			if (file == null) {
				continue;
			}

			if (!file.equals(primary)) {
				return file.getAbsolutePath();
			}
		}
		return null;

	}

	/**
	 * パスからストレージを判定
	 *
	 * @return ストレージのルートパス (/storage/xxx)
	 */
	public static String getStorageRootPath(final Context context) {

		final String path = getSecondaryExternalDir(context);
		if (path != null) {
			// The lazy match stops at the second slash after /storage, and dropping that slash
			// turns, for example, "/storage/ABCD-1234/Android/data/..." into "/storage/ABCD-1234".
			final Pattern pattern = Pattern.compile("/storage/.+?/");
			final Matcher matcher = pattern.matcher(path);

			if (matcher.find()) {
				return path.substring(matcher.start(), matcher.end() - 1);
			}
		}
		return null;
	}


	/**
	 * Appends the public Downloads folder and a fixed app subfolder to the volume root, ending
	 * with a slash; returns null when no secondary volume is found.
	 */
	public static String getSdCardBackupPath(final Context context) {

		String storageRootPath = getStorageRootPath(context);
		if (storageRootPath != null) {
			// ダウンロードフォルダのパスを作成
			return storageRootPath + "/" + Environment.DIRECTORY_DOWNLOADS + "/Acme/WebAccess/";
		}

		return null;
	}

	/**
	 * Walks the same segments as findDocumentFile, skipping the first two, and creates each
	 * missing folder as a directory document under its parent.
	 */
	public static boolean ensureDocumentPath(final WebAccessApplication application, final Uri documentTreeUri, final String path) {
		DocumentFile documentFile = DocumentFile.fromTreeUri(application, documentTreeUri);
		String[] paths = path.replaceFirst("^/", "").split("/");
		for (int i = 0; i < paths.length; i++) {

			if (i == 0 ||i == 1) {
				continue;
			}
			final DocumentFile parentDir = documentFile;
			final String filePath = paths[i];
			final DocumentFile currentFile = parentDir.findFile(filePath);
			if (currentFile == null) {
				// The parent's uri and context are read through TreeDocumentFile, so the parent
				// must be of that type.
				final TreeDocumentFile treeDir = (TreeDocumentFile) parentDir;
				final Uri parentUri = treeDir.uri;
				final Context context = treeDir.context;
				documentFile = null;
				Uri createdUri = null;
				try {
					// If creation throws or returns null, the method returns false at once instead
					// of continuing down the path.
					createdUri = DocumentsContract.createDocument(context.getContentResolver(), parentUri,
							"vnd.android.document/directory", filePath);
				} catch (Exception e) {
					// 作成に失敗した場合は null のまま
				}
				if (createdUri != null) {
					documentFile = new TreeDocumentFile(treeDir, context, createdUri);
				}
				if (documentFile == null) return false;
			} else {
				documentFile = currentFile;
			}
		}
		// Reports whether the last folder exists; with no segments past the second, it checks the
		// tree root.
		return documentFile.exists();
	}


	/**
	 * Fetches the privacy policy version definition from the specified url and stores
	 * its version, last modified date and notice period in the static fields.
	 */
	public static void fetchPrivacyPolicyVersion(String privacyPolicyVersion) {
		// Connect, read and write timeouts are each 10 seconds.
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		TimeUnit unit = TimeUnit.SECONDS;
		clientBuilder.connectTimeout(10, unit);
		clientBuilder.readTimeout(10, unit);
		clientBuilder.writeTimeout(10, unit);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(privacyPolicyVersion);
		Request request = requestBuilder.build();

		Log.d("WebAccessApplication", "request:" + request);

		// The local version is read before the call is queued, so settings must already be loaded.
		final double localVersion = WebAccessApplication.getAppSettings().privacyPolicyVersion;
		// enqueue runs the request on OkHttp's dispatcher thread. The static fields therefore
		// change later and off the main thread, not by the time this method returns.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("WebAccessApplication","onFailure:" + call);
				WebAccessApplication.updateAvailable = false;
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonStr = response.body().string();
				Log.d("WebAccessApplication","jsonStr:" + jsonStr);
				try {
					JSONObject jsonObject  = new JSONObject(jsonStr);

					// A missing key throws JSONException before any field is assigned. Then
					// updateAvailable becomes false and the earlier version, date and period
					// values stay as they were.
					final double version = jsonObject.getDouble("version");

					final String lastModified = jsonObject.getString("last_modified");
					Log.d("WebAccessApplication","last_modified:" + lastModified);

					final String noticePeriod = jsonObject.getString("notice_period");
					Log.d("WebAccessApplication","notice_period:" + noticePeriod);

					WebAccessApplication.remoteVersion = version;
					WebAccessApplication.lastModified = lastModified;
					WebAccessApplication.noticePeriod = noticePeriod;

					// The doubles are compared exactly, so any difference, higher or lower, counts
					// as an update; for example, local 1.0 and remote 1.1 give true.
					if(localVersion == version) {
						WebAccessApplication.updateAvailable = false;
					} else {
						WebAccessApplication.updateAvailable = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					WebAccessApplication.updateAvailable = false;
				}
			}
		});

		((ThreadPoolExecutor) client.dispatcher().executorService()).shutdown();
	}

	/**
	 * 画面の幅を返す
	 * @param context
	 * @return
	 */
	public static int getDisplayWidth(Context context) {
		int result;
		WindowManager windowManager;
		// From API 30, the width is the window bounds minus the left and right insets of the
		// status bar, navigation bar and cutout. For example, 1080 with a 48-pixel left cutout
		// gives 1032. Older versions use the default display size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Rect winBounds = windowManager.getCurrentWindowMetrics().getBounds();
			Insets insets = windowManager.getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(
					WindowInsets.Type.statusBars()
	                | WindowInsets.Type.navigationBars()
	                | WindowInsets.Type.displayCutout()
			);
			result = winBounds.width() - insets.left - insets.right;
		}
		else {
			windowManager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Point outPoint = new Point();
			windowManager.getDefaultDisplay().getSize(outPoint);
			result = outPoint.x;
		}
		Log.v("WebAccessApplication", "display width: " + result);
		return result;
	}

	public static ServiceConnection getServiceConnection()	{

		Log.d("WebAccessApplication","getServiceConnection : "+serviceConnection);

		// Built once and reused, so bind and unbind calls receive the same object.
		if (serviceConnection != null) {
			return serviceConnection;
		}

		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service) {

				Log.d("WebAccessApplication","onServiceConnected");

				final WebAccessService.LocalBinder binder = (WebAccessService.LocalBinder)service;
				final WebAccessService mService = binder.getService();
				// The bound service becomes available only after the system calls back on the main
				// thread.
				webAccessService = mService;
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {

				Log.d("WebAccessApplication","onServiceDisconnected");

				webAccessService = null;
			}
		};

		return serviceConnection;
	}

	public static WebAccessService getWebAccessService()	{
		Log.d("WebAccessApplication","getWebAccessService : "+webAccessService);
		if (webAccessService != null) {
			return webAccessService;
		}
		// Only makes sure the connection object exists; it does not bind, so the result stays null
		// until a bind through that connection completes.
		getServiceConnection();
		return webAccessService;
	}

	public static void showPrivacyPolicyAlert(final Activity activity) {
		// The array lets this flag be handed to the positive-button listener.
		final boolean[] isSdCardBackupStorage = {false};
		try {
			// Reloads backupStorage from storage before counting, so the checks use the saved
			// state.
			WebAccessApplication.loadBackupStorage(activity);
			final int backupStorageCount = WebAccessApplication.countBackupStorages(activity);
			if (backupStorageCount != 0) {
				BackupConfig storage = getBackupStorage();
				// The active storage's index is used as a position in storageList, so the two must
				// line up. When that entry does not use a custom URL, automatic backup is moved
				// back to state 1. Either way the flag becomes true.
				if (storage != null) {
					// Nasのstorageをインデックス値で取得する
					int nasIndex = storage.getIndex();
					// カスタムURLを使わないストレージなら自動バックアップを無効化する
					if (!((Nas) getStorageList().get(nasIndex)).useCustomUrl) {
						disableBackupStorage(activity);
						isSdCardBackupStorage[0] = true;
					} else {
						isSdCardBackupStorage[0] = true;
					}
				} else {
					isSdCardBackupStorage[0] = false;
				}
			} else {
				isSdCardBackupStorage[0] = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(R.string.privacy_policy_alert_title);
		alertDialogBuilder.setMessage(R.string.privacy_policy_alert_message);

		Locale locale = Locale.getDefault();
		String languageLocaleCode = locale.getLanguage();
		String countryLocaleCode = locale.getCountry();
		String localizedValue = "";
		// Builds a tag such as "ja-JP", or just "ja" when the country is empty. The tag fills the
		// placeholder in the policy URL resource.
		if (languageLocaleCode != null) {
			if (countryLocaleCode != null && !countryLocaleCode.isEmpty()) {
				localizedValue = languageLocaleCode + "-" + countryLocaleCode;
			} else {
				localizedValue = languageLocaleCode;
			}
		} else {
			localizedValue = "";
		}
		final String url = String.format(Locale.US, activity.getString(R.string.privacy_policy_url),localizedValue);
		Log.d("WebAccessApplication", "privacy_policy_url:" + url);
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View privacyPolicyDialogView = inflater.inflate(R.layout.privacy_policy_dialog, null);

		TextView privacyPolicyLink = (TextView) privacyPolicyDialogView.findViewById(R.id.privacy_policy_link_label);
		// HTML を compact モードで解釈する
		privacyPolicyLink.setText(HtmlCompat.fromHtml(String.format(activity.getString(R.string.privacy_policy_alert_link_label_template), url, activity.getString(R.string.privacy_policy_alert_link_label_text)), HtmlCompat.FROM_HTML_MODE_COMPACT));
		alertDialogBuilder.setView(privacyPolicyDialogView);
		alertDialogBuilder.setPositiveButton(activity.getString(R.string.privacy_policy_alert_positive_button), new MultiActionClickListener(activity, isSdCardBackupStorage));
		AlertDialog alertDialog = alertDialogBuilder.create();

		// The dialog must be shown before findViewById and getButton are called on it, because its
		// content views and buttons exist only after show.
		alertDialog.show();
		alertDialog.setCancelable(false);

		CheckedTextView checkedTextView = (CheckedTextView) alertDialog.findViewById(R.id.privacy_policy_check);
		checkedTextView.setVisibility(View.INVISIBLE);
		Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Before agreement, the positive button stays disabled and the check mark stays hidden.
		// The link's click listener receives both so it can change them.
		if (!privacyPolicyAgreed) {
			// 同意チェックボックスを押すまで、ボタンを非活性
			positiveButton.setEnabled(false);
		} else {
			checkedTextView.setVisibility(View.VISIBLE);
		}
		((TextView) alertDialog.findViewById(R.id.privacy_policy_link_label)).setOnClickListener(new OpenLinkClickListener(url, activity, positiveButton, checkedTextView));
	}

	/*********************************************************/
	/***** SDカードマイグレーションメソッド ******************/
	/*********************************************************/

	/**
	 * 既存SDカードの利用を促すダイアログを表示する。
	 */

	public static void showMigrationSdCardAlert(
			final Activity activity
			, final boolean addCheckBox
			, FileUtil.FileSelectCallback callback
			, final Uri sdRootURI
			, final String sdRoot
			, final String sdPath
	) {
		final String TAG = "migrationSDCard";

		Log.d(TAG, "showMigrationSDCardAlert");

		int layoutResourceId = R.layout.migration_dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
		builder.setTitle(R.string.sdcard_migration_alert_title);
		builder.setMessage(R.string.sdcard_migration_alert_message);

		CheckBox checkBox = null;
		// Without the checkbox, the negative-button listener receives null.
		if (addCheckBox) {
			LayoutInflater inflater = activity.getLayoutInflater();
			@SuppressLint("InflateParams")
			View dialogView = inflater.inflate(layoutResourceId, null);
			checkBox = (CheckBox) dialogView.findViewById(R.id.sdcard_checkbox);

			builder.setView(dialogView);
		}

		builder.setPositiveButton(
				activity.getString(R.string.sdcard_migration_alert_positive_button)
				, new SdCardAccessClickListener(callback, activity, sdRootURI, sdRoot, sdPath)
		);
		builder.setNegativeButton(
				activity.getString(R.string.sdcard_migration_alert_nagative_button)
				, new CheckBoxConfirmClickListener(checkBox, activity, callback, sdRootURI, sdRoot, sdPath)
		);

		AlertDialog dialog = builder.create();

		dialog.setCancelable(false);

		dialog.show();
		Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		// Wired after show, because the positive button exists only then; the checkbox state then
		// drives whether that button is enabled.
		if (checkBox != null) {
			checkBox.setOnCheckedChangeListener(new ButtonEnabledOnCheckListener(positiveButton));
		}

		// The flag is cleared as soon as the dialog is shown, not when the user answers.
		migrationActive = false;
	}

	/**
	 * SDカードマイグレーション判定スレッドを作成する。
	 *
	 * @param sdRoot SDカードのルート
	 * @param sdPath 外部ストレージのフォルダ
	 * @param nasPath バックアップ先のパス
	 */
	public final Thread createMigrationJudgeThread(final String sdRoot, final String sdPath, final String nasPath) {
		// A null argument clears migrationActive and returns null; otherwise the thread is
		// returned without being started.
		if (sdPath == null || nasPath == null || sdRoot == null) {
			Log.d("migrationSDCard", "illegal arguments.");
			migrationActive = false;
			return null;
		}
		return new Thread(new SdCardMigrationJudge(this, sdPath, nasPath, sdRoot));
	}

	/**
	 * Starts the SD card migration.
	 */
	public final Thread startSdCardMigration(final String sdRootStr, final String nasPath)
	{
		synchronized(this) {
			// Once a thread has been stored in migrationThread, later calls return null.
			if (migrationThread != null) {
				Log.d("migrationSDCard", "already started.");
				return null;
			}
		}

		if (sdRootStr == null || nasPath == null) {
			Log.d("migrationSDCard", "illegal arguments.");
			return null;
		}

		// The thread is stored and returned without being started, so the caller must start it.
		return migrationThread = new Thread(new SdCardMigrationRunnable(this, sdRootStr, nasPath));
	}

	@Override
	public final void onCreate() {
		// Settings are loaded first so the night mode can be chosen from stored values before
		// anything else runs.
		loadAppSettings(this);
		// Following the system theme is only possible from API 29. Otherwise a background value of
		// 0 selects night mode and any other value selects day mode.
		final boolean followSystem = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? settings.backgroundSystemDefault : false;
		AppCompatDelegate.setDefaultNightMode(followSystem ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : settings.background != 0 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
		super.onCreate();
		Log.d("WebAccessApplication", "######### onCreate ######### version : " + Build.VERSION.RELEASE);
		// The user agent comes from a string resource formatted with the version from
		// getAppVersion.
		final String userAgent = NasHttpClients.userAgent = getString(R.string.user_agent, getAppVersion());
		loadStorageList(this);
		loadShareStorage(this);
		loadBackupStorage(this);
		loadSyncStorage(this);
		// Any size class above normal, such as large or xlarge, sets largeScreen.
		final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL && screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL && screenSize != Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
			largeScreen = true;
		} else {
			largeScreen = false;
		}
		Log.d("WebAccessApplication", "screenLayout : " + getResources().getConfiguration().screenLayout + " large:3");
		nasUrl = getString(R.string.buffalonas_url);
		Log.d("FakeX509", "FakeX509");
		// Sets process-wide defaults for HttpsURLConnection: a custom hostname verifier and a
		// socket factory built from the ValidityTrustManager array.
		HttpsURLConnection.setDefaultHostnameVerifier(new PeerHostVerifier());
		// The trust manager array is created once and reused on later onCreate calls.
		if (ValidityTrustManager.trustManagers == null) {
			ValidityTrustManager.trustManagers = new TrustManager[]{new ValidityTrustManager()};
		}
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, ValidityTrustManager.trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		NasHttpClients.userAgent = userAgent;
		final IntentFilter cameraFilter = new IntentFilter();
		cameraFilter.addAction("android.intent.action.CAMERA_BUTTON");
		// Both receivers are registered on the application context and unregistered again in
		// onLowMemory and onTerminate.
		registerReceiver(cameraReceiver = new CameraReceiver(), cameraFilter);
		final IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
		// Registering for ACTION_BATTERY_CHANGED also delivers the current sticky battery state,
		// so the receiver soon records the charging flag.
		registerReceiver(batteryReceiver, batteryFilter);
		(preferenceManager = new IconPreferenceLoader(this)).load();
		Log.d("WebAccessApplication", "preference version: " + preferenceManager.getVersion());
		(iconLoader = new CallaRelLoader(this)).load();
		final Version iconVersion = iconLoader.imageVersion;
		// A missing image version is logged as 0.0.0.
		Log.d("WebAccessApplication", "icon loader version: " + (iconVersion == null ? new Version("0.0.0") : iconVersion));
		loadAppSettings(this);
		// The Wi‑Fi poll timer starts only when Wi‑Fi auto upload is enabled in the settings just
		// reloaded.
		if (settings.wifiAutoUpload) {
			startWifiWaitTimer(this);
		}
		pendingRequests = new ConcurrentHashMap<>();
		lastAccessTime = 0L;
		sharedText = "";
		try {
			// The fetch is asynchronous. This try only catches errors raised while the request is
			// built or queued, such as a malformed URL.
			fetchPrivacyPolicyVersion(getString(R.string.privacy_policy_version_definition_file_url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			loadAppSettings(this);
			if (settings.autoPreferenceUpdateEnabled) {
				Log.d("WebAccessApplication", "preference update start");
				// Runs only when automatic preference update is enabled; any failure is logged and
				// startup continues.
				new NasPreferenceUpdater(this).fetchServerInfo(getString(R.string.preference_update_version_definition_file_url));
			} else {
				Log.d("WebAccessApplication", "preference update is disable");
			}
		} catch (Exception e) {
			Log.e("WebAccessApplication", "preference update failed.", e);
		}
		instance = this;
		try {
			final String secondaryDir = getSecondaryExternalDir(this);
			if (secondaryDir != null) {
				final String backupPath = getSdCardBackupPath(this);
				final String rootDirectory = settings.sdCardRootDirectory;
				// An empty stored SD root skips the migration judge entirely.
				if (rootDirectory.isEmpty()) {
					Log.d("migrationSDCard", "not initialize");
				} else {
					loadAppSettings(this);
					if (settings.sdCardMigrationNotAskAgain) {
						Log.d("migrationSDCard", "skip migration judge due to checkbox");
						migrationActive = false;
					} else {
						// Passes the stored tree root, the secondary folder and the backup path. A
						// null backup path makes createMigrationJudgeThread return null, and
						// nothing starts.
						Thread thread = createMigrationJudgeThread(rootDirectory, secondaryDir, backupPath);
						if (thread != null) {
							thread.start();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		Log.d("WebAccessApplication", "######### onLowMemory #########");
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught. If the first call throws, the camera receiver and the timer are
			// left as they are.
			unregisterReceiver(batteryReceiver);
			unregisterReceiver(cameraReceiver);
			if (wifiWaitTimer != null) {
				wifiWaitTimer.cancel();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onTerminate() {
		// Android calls onTerminate only in emulated process environments, not on production
		// devices, so this cleanup seldom runs.
		super.onTerminate();
		Log.d("WebAccessApplication", "######### onTerminate #########");
		try {
			unregisterReceiver(batteryReceiver);
			unregisterReceiver(cameraReceiver);
			if (wifiWaitTimer != null) {
				wifiWaitTimer.cancel();
			}
		} catch (IllegalAccessError e) {
			e.printStackTrace();
		}
	}
}
