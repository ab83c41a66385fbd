/*
 * Logs in and out through the protocol object of the Nas given by setNas, and saves the
 * credentials into that NAS's preference XML. setNas must come first, because every method uses
 * mNas. setNasXML stores the user, the password and three flags all set to true, then copies the
 * same values into the Nas object, but only when the preference file loaded.
 */
package jp.co.belviren.WebAccess.FileExplorer.nas.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.accessor.nas.NasPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public class NasLoginManager {
	private static final String TAG = "NasLoginManager";

	private Context mContext = null;

	private Nas mNas = null;

	public NasLoginManager(Activity act) {
		mContext = act;
	}

	public void setNas(Nas nas) {
		mNas = nas;
	}

	public int login(String user, String password) {
		// Only the user name is trimmed, and only for this call; setNasXML stores whatever user
		// string it is given.
		CommandResponse response = mNas.getProtocol().login(user.trim(),
				password, true);
		Log.d(TAG, "response.getCode = " + response.mResponseCode);
		// The raw response code is returned, so the caller decides what counts as success.
		return response.mResponseCode;
	}

	public void logout() {
		mNas.getProtocol().logout();
	}

	public void setNasXML(String user, String password) {
		String path;

		path = mNas.getXMLPath();
		Log.d(TAG, "[setNasXML] xml path = " + path);

		NasPreferenceAccessor.NasPreference pref = NasPreferenceAccessor.loadPrefFile(mContext, path);

		if (pref != null) {
			pref.mUser = user;
			pref.mPass = password;
			pref.mLoginFlg = true;
			pref.mPassFlg = true;
			pref.mAutoFlg = true;

			Log.d(TAG, "mIcon = " + pref.mIcon);
			Log.d(TAG, "mName = " + pref.mName);
			Log.d(TAG, "mNasname = " + pref.mNasName);
			Log.d(TAG, "mLoginFlg = " + pref.mLoginFlg);
			Log.d(TAG, "mPassFlg = " + pref.mPassFlg);
			Log.d(TAG, "mAutoFlg = " + pref.mAutoFlg);
			Log.d(TAG, "mRegisteredDate = " + pref.mRegisteredDate);

			NasPreferenceAccessor.outputPrefFile(path, pref);

			// The Nas object is updated only after the file has been written, and mAutoFlg is
			// always true at this point.
			mNas.setUser(user);
			mNas.setPassword(password);
			mNas.setAutoLogin(pref.mAutoFlg);
		}
	}
}
