/*
 * Checks NAS credentials for auto-upload off the main thread and, on success, writes the
 * auto-backup and login preferences for the selected NAS. doInBackground binds the NAS to new
 * login and backup managers and checks the redirect status. It then probes the API version over
 * JSON-RPC and, if the version allows it, logs in and out again, keeping the login code in
 * loginResponseCode. onPostExecute combines that code with the returned status to choose success,
 * the unsupported-device dialog, the connection-fail dialog or the login-fail view. Success ends
 * by starting FolderCheckTask, which reads activity.nasSetting through this task.
 */
package app.autoupload;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Random;

import androidx.appcompat.app.AlertDialog;

import api.ApiResponse;
import autobackup.AutoBackupSettings;
import app.compat.EnumNames;
import app.ui3.NoOpDialogListener;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.newapi.HttpPost;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import manager.NasBackupManager;
import manager.NasLoginManager;
import app.prefs.PrefsSaver;
import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;
import app.nas2.NasSettings;

import org.json.JSONObject;

public final class NasLoginTask extends ProgressTask {
    public static final int NO_ERROR = 0;
    public final AutoUploadConfigureActivity activity;
    public NasBackupManager backupManager;
    public NasLoginManager loginManager;
    /**
     * Set in doInBackground only when the login call is reached. On earlier returns it keeps its
     * default of 0, and onPostExecute reads it together with the returned status.
     */
    public int loginResponseCode;
    public final String password;
    public final String userId;

    /**
     * hostActivity goes to ProgressTask for the processing message. activity is the one whose
     * fields this task reads and writes.
     */
    public NasLoginTask(AutoUploadConfigureActivity activity, AutoUploadConfigureActivity hostActivity, String userId, String password) {
        super(hostActivity, null, true, R.string.autoup_config_now_processing);
        this.activity = activity;
        this.userId = userId;
        this.password = password;
    }

  @Override
  public final Object doInBackground(Object... param) {
		Nas selectedNas = (Nas) activity.selectedNas;
		loginManager = new NasLoginManager(activity.activity);
		// The selected NAS is set on the static NasCommand.nas and on both managers before any
		// network call.
		NasCommand.nas = selectedNas;
		loginManager.nas = selectedNas;
		backupManager = new NasBackupManager(activity.activity);
		backupManager.nas = selectedNas;
		// -6 marks cancellation. Since it is not 200 or 400, a -6 result ends in the
		// connection-fail dialog.
		if (isCancelled()) {
			Log.w("AutoUploadConfigureActivity", "canceled : after setNas");
			return -6;
		}
		int status = selectedNas.getRedirectStatus();
			if (isCancelled()) {
				Log.w("AutoUploadConfigureActivity", "canceled : after getRedirectURL");
				return -6;
			}
				// Any redirect status other than 200 goes straight to onPostExecute. There it
				// shows the connection-fail dialog, or the device error dialog if the status is
				// 400.
				if (status != HttpURLConnection.HTTP_OK) {
					return status;
				}
				// check api ver
					final boolean isSsl = activity.selectedNas.isSecure();
					activity.selectedNas.getUrl();
					String[] nasUrl = activity.selectedNas.getUrl().substring(isSsl ? 8 : 7).split(":");
					int ver = 0;
					String ip = nasUrl[0];
					Random random = new Random();
					// A random id from 0 to 99999999 is sent with the request and must come back
					// unchanged; a mismatch sets ver to -1.
					int id = random.nextInt(100000000);

					try {
						String idString = Integer.toString(id);
						String request = String.format(Locale.US,
								"{\"jsonrpc\":\"2.0\",\"method\":\"get_api_version\",\"id\":\"%d\"}",
								Integer.valueOf(Integer.parseInt(idString)));
						JSONObject response = HttpPost.getInstance().Execute(ip, request, "get_api_version");

						String version = response.getJSONObject("result").getString("version");
						Log.d("GetApiVersion", "version : " + version);

					int id2 = response.getInt("id");
					Log.d("GetApiVersion", "id : " + id2);

					if( id == id2 ) {
						// non-apisupport maps to 1. Otherwise the dots are removed and the rest is
						// parsed as decimal, so 1.2.0 becomes 120 and 0.9 becomes 9.
						if (version.equals("non-apisupport")) {
							ver = 1;
						} else if (version.length() >= 1) {
							ver = Integer.parseInt(version.replace(".", ""), 10);
						}
					}
					else {
						ver = -1;
					}

					} catch (Exception e) {
						Log.d("GetApiVersion", "get api version error");
					}

					// A version from 1 to 99, including non-apisupport, returns 400 without
					// logging in. A version of 0, -1 or 100 and up goes on to the login.
					if (ver > 0 && ver < 100) {
						return 400;
					} else {

					// The user id has surrounding spaces trimmed; the password is passed as typed.
					ApiResponse resLogin = loginManager.nas.protocol.login(userId.trim(), password);
					EnumNames.logAppendInt(new StringBuilder("response.getCode = "), resLogin.code, "NasLoginManager");
					loginResponseCode = resLogin.code;
					// The session is closed right away; only the stored login code is used
					// afterwards.
					loginManager.nas.protocol.logout();
					if (isCancelled()) {
						Log.w("AutoUploadConfigureActivity", "canceled : after login");
						return -6;
					}

					// Status is 200 at this point, so success is decided by loginResponseCode in
					// onPostExecute.
					return status;
				}

	}

		@Override
		public final void onPostExecute(Object result) {
		Log.d("AutoUploadConfigureActivity", "onPostExecute : result = " + result);
		String folderName;
		int code = ((Integer) result).intValue();
		// Success needs both the redirect status and the login code to be 200.
		if (code == HttpURLConnection.HTTP_OK && loginResponseCode == HttpURLConnection.HTTP_OK) {
			Log.d("AutoUploadConfigureActivity", "login success");
			WebAccessApplication.cleanAllBackupStorage(activity.activity);
			// An empty stored storage name falls back to /temp/. With storage /x and folder Up,
			// the backup folder is /x/Up.
			if (WebAccessApplication.settings.autoUploadStorageName.length() > 0) {
				folderName = WebAccessApplication.settings.autoUploadStorageName + "/";
			}
			else {
				folderName = "/temp/";
			}

			final String backupFolder = folderName + WebAccessApplication.settings.autoUploadFolderName;
			final String backupTargetFolder = MobileUtil.getEssId(activity.activity);
			NasBackupManager nasBackupManager = backupManager;
			String path = nasBackupManager.nas.fileName;
			EnumNames.logConcat("[setNasXML] xml path = ", path, "NasBackupManager");
			// Backup preferences are rewritten only if a config loads for the NAS file. They get
			// fixed defaults: backup on, photos, movies and music on, other files off, interval 5,
			// and the ESSID from MobileUtil.
			AutoBackupSettings.AutoBackupSettingsBuilder builder = NasSettings.loadConfig(nasBackupManager.context, path);
			if (builder != null) {
				builder.backupStatus = 1;
				builder.backup = backupFolder;
				builder.backupPhoto = true;
				builder.backupPhotoAuto = false;
				builder.backupMovie = true;
				builder.backupMusic = true;
				builder.backupOther = false;
				builder.backupAuto = true;
				builder.backupInterval = 5;
				builder.backupWifi = false;
				builder.backupWifiTime = 0;
				builder.targetBackupFolders = null;
				builder.backupNetwork = 1;
				builder.backupEssid = backupTargetFolder;
				builder.backupRoming = false;
				builder.backupBattery = true;
				builder.backupFileSize = 0;
				builder.backupMobileRun = true;
				builder.nasPrefTagBackupInit = true;
				Log.d("NasBackupManager", "mBackupFlg = " + builder.backupStatus);
				Log.d("NasBackupManager", "mBackupFolder = " + builder.backup);
				Log.d("NasBackupManager", "mBackupPhoto = " + builder.backupPhoto);
				Log.d("NasBackupManager", "mBackupPhotoAuto = " + builder.backupPhotoAuto);
				Log.d("NasBackupManager", "mBackupMovie = " + builder.backupMovie);
				Log.d("NasBackupManager", "mBackupMusic = " + builder.backupMusic);
				Log.d("NasBackupManager", "mBackupOther = " + builder.backupOther);
				Log.d("NasBackupManager", "mBackupAuto = " + builder.backupAuto);
				Log.d("NasBackupManager", "mBackupInterval = " + builder.backupInterval);
				Log.d("NasBackupManager", "mBackupWifi = " + builder.backupWifi);
				Log.d("NasBackupManager", "mBackupWifiTime = " + builder.backupWifiTime);
				Log.d("NasBackupManager", "mBackupTargetFolder = " + builder.targetBackupFolders);
				PrefsSaver.savePrefs(path, builder);
			}

			NasLoginManager nasLoginManager = loginManager;
			String xmlPath = nasLoginManager.nas.fileName;
			EnumNames.logConcat("[setNasXML] xml path = ", xmlPath, "NasLoginManager");
			NasSettings.Config config = NasSettings.loadConfig(nasLoginManager.context, xmlPath);
			// If the config cannot be loaded, nothing is saved and the live Nas fields are left
			// unchanged.
			if (config != null) {

				final String nasLogin = config.login = userId;
				final String mountPath = config.password = password;
				config.loginFlag = true;
				config.passwordFlag = true;
				config.autoLoginFlag = true;
				Log.d("NasLoginManager", "mIcon = " + config.icon);
				Log.d("NasLoginManager", "mName = " + config.name);
				Log.d("NasLoginManager", "mNasname = " + config.nasName);
				Log.d("NasLoginManager", "mLoginFlg = " + config.loginFlag);
				Log.d("NasLoginManager", "mPassFlg = " + config.passwordFlag);
				Log.d("NasLoginManager", "mAutoFlg = " + config.autoLoginFlag);
				Log.d("NasLoginManager", "mRegisteredDate = " + config.registeredDate);
				PrefsSaver.savePrefs(xmlPath, config);
				Nas nas = nasLoginManager.nas;
				nas.deviceId = nasLogin;
				nas.mountPath = mountPath;
				nas.verifySsl = config.autoLoginFlag;
			}

			// nasSetting must be assigned before FolderCheckTask starts, because that task reads
			// it for its fetch.
			activity.nasSetting = WebAccessApplication.getBackupStorageSetting(activity);
			new FolderCheckTask(this).execute(new Void[0]);
		}
		else if (code == 400) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.Theme_WebAxs_AlertDialog);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.auto_upload_airstation_error);
			builder.setPositiveButton(R.string.ok, new NoOpDialogListener(14));
			builder.show();
		}else if (code != HttpURLConnection.HTTP_OK || (loginResponseCode == -2 || loginResponseCode == -3)) {
			Log.d("AutoUploadConfigureActivity", "login fail connection : " + loginResponseCode + ", getRedirectURL : " + result);
			activity.connectionFailDialog.show();
		} else {
			EnumNames.logAppendInt(new StringBuilder("login fail : "), loginResponseCode, "AutoUploadConfigureActivity");
			activity.loginFailDialog.show();
			AutoUploadConfigureActivity.showLoginView(activity);
		}
		// finishTask(0) runs after every branch.
		finishTask(0);
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
	}

}
