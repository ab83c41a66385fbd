/*
 * Logs in to and out of one NAS through its protocol object and stores the login data in that
 * NAS's settings file. setNas must come first, because every other call reads the protocol or the
 * file name from the Nas. login returns the protocol's response code unchanged. setNasXML saves
 * the user name and password and sets the login and auto-login flags.
 */
package manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import api.ApiResponse;
import app.nas2.NasSettings;
import app.prefs.PrefsSaver;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

/**
 * NASのログイン情報を格納する.
 * 
 */
public class NasLoginManager {
	/** タグ */
	private static final String TAG = "NasLoginManager";
	/** Nas情報 */
	public Nas nas;
	/** コンテキスト */
	public Context context;

	/**
	 * コンストラクト
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public NasLoginManager(Activity context) {
		// The Activity is kept as a Context for loading the settings file in setNasXML.
		this.context = context;
	}

	/**
	 * NAS情報設定
	 * 
	 * @param nas
	 */
	public void setNas(Nas nas) {
		this.nas = nas;
	}

	/**
	 * NASにログインする.
	 * 
	 * @return レスポンスコード
	 */
	public int login(String user, String pass) {
		// APIでログイン指定
		ApiResponse cmdResponse = nas.getProtocol().login(user.trim(), pass);
		// The user name was trimmed before the call but the password was not. A null user name
		// throws before any request is made.
		Log.d(TAG, "response.getCode = " + cmdResponse.code);
		return cmdResponse.code;
	}

	/**
	 * NASからログアウトする.
	 */
	public void logout() {
		nas.getProtocol().logout();
	}

	/**
	 * NASログイン情報をXMLに格納する.
	 * @param pUser
	 * @param pPass
	 */
	public void setNasXML(String pUser, String pPass) {
		String xmlFile = nas.fileName;

		Log.d(TAG, "[setNasXML] xml path = " + xmlFile);
		// XMLを取得する
		NasSettings.Config preference = NasSettings.loadConfig(context, xmlFile);

		// If the Config cannot be loaded, nothing is saved and the Nas object is not changed.
		if(preference != null){
		// データを取得する
			preference.login = pUser;
			preference.password = pPass;
			
			// 一度ログインしているので、ログインフラグはtrueに
			preference.loginFlag = true;
			preference.passwordFlag = true;
			// 自動でログインさせたいので、自動ログインフラグをtrueに
			preference.autoLoginFlag = true;
			
			// Only the identity fields and flags are logged, not the login or password.
			Log.d(TAG, "mIcon = " + preference.icon);
			Log.d(TAG, "mName = " + preference.name);
			Log.d(TAG, "mNasname = " + preference.nasName);
			Log.d(TAG, "mLoginFlg = " + preference.loginFlag);
			Log.d(TAG, "mPassFlg = " + preference.passwordFlag);
			Log.d(TAG, "mAutoFlg = " + preference.autoLoginFlag);
			Log.d(TAG, "mRegisteredDate = " + preference.registeredDate);
			// XMLにデータを格納する
			PrefsSaver.savePrefs(xmlFile, preference);
		
			nas.deviceId = pUser;
			nas.mountPath = pPass;
			nas.verifySsl = preference.autoLoginFlag;
		}
	}

}
