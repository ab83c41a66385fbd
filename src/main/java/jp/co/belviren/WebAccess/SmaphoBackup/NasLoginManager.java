package jp.co.belviren.WebAccess.SmaphoBackup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.accessor.nas.NasPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

/**
 * NASのログイン情報を格納する.
 * 
 */
public class NasLoginManager {
	/** タグ */
	private static final String TAG = "NasLoginManager";
	/** Nas情報 */
	private Nas mNas;
	/** コンテキスト */
	private Context mContext;

	/**
	 * コンストラクト
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public NasLoginManager(Activity context) {
		mContext = context;
	}

	/**
	 * NAS情報設定
	 * 
	 * @param nas
	 */
	public void setNas(Nas Nas) {
		mNas = Nas;
	}

	/**
	 * NASにログインする.
	 * 
	 * @return レスポンスコード
	 */
	public int login(String user, String pass) {
		// APIでログイン指定
		CommandResponse cmdResponse = mNas.getProtocol().login(user.trim(), pass, true);
		Log.d(TAG, "response.getCode = " + cmdResponse.mResponseCode);
		return cmdResponse.mResponseCode;
	}

	/**
	 * NASからログアウトする.
	 */
	public void logout() {
		mNas.getProtocol().logout();
	}

	/**
	 * NASログイン情報をXMLに格納する.
	 * @param pUser
	 * @param pPass
	 */
	public void setNasXML(String pUser, String pPass) {
		String xmlFile = mNas.getXMLPath();

		Log.d(TAG, "[setNasXML] xml path = " + xmlFile);
		// XMLを取得する
		NasPreferenceAccessor.NasPreference preference = NasPreferenceAccessor.loadPrefFile(mContext, xmlFile);

		if(preference != null){
		// データを取得する
			preference.mUser = pUser;
			preference.mPass = pPass;
			
			// 一度ログインしているので、ログインフラグはtrueに
			preference.mLoginFlg = true;
			preference.mPassFlg = true;
			// 自動でログインさせたいので、自動ログインフラグをtrueに
			preference.mAutoFlg = true;
			
			Log.d(TAG, "mIcon = " + preference.mIcon);
			Log.d(TAG, "mName = " + preference.mName);
			Log.d(TAG, "mNasname = " + preference.mNasName);
			Log.d(TAG, "mLoginFlg = " + preference.mLoginFlg);
			Log.d(TAG, "mPassFlg = " + preference.mPassFlg);
			Log.d(TAG, "mAutoFlg = " + preference.mAutoFlg);
			Log.d(TAG, "mRegisteredDate = " + preference.mRegisteredDate);
			// XMLにデータを格納する
			NasPreferenceAccessor.outputPrefFile(xmlFile, preference);
		
			mNas.setUser(pUser);
			mNas.setPassword(pPass);
			mNas.setAutoLogin(preference.mAutoFlg);
		}
	}

}
