/*
 * Creates a share link that lasts exactly one day, by sending a POST of "ttl=86400" to "/share"
 * followed by the encoded folder path. When redirect is enabled and the share call returns 200,
 * the share response's message is passed to getRedirectURL on a new NasCommand, and that result is
 * returned instead. In every other case the share response itself goes back through getResponse.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocolShareTemp
		extends NasCommand {
	private static String TAG = "NasProtocolShareTemp";

	private int mTtl;

	private String mDirPath;

	private boolean mRedirect;

	public static synchronized NasProtocolShareTemp getInstance() {
		return (NasProtocolShareTemp) (new NasProtocolShareTemp());
	}

	@Deprecated
	public NasProtocolShareTemp()
	{
		mProc = "/share";
		mMethod = HTTP_POST;
		// The TTL is fixed at 86400 seconds (one day). The setter is private, so callers cannot
		// change it.
		setTtlFromDays(1);
		mRedirect = false;
	}

	/**
	 * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
	 */
	public void setRedirect(Boolean redirect) {
		mRedirect = redirect;
	}

	public void setDirPath(String path) {
		mDirPath = FileUtil.encodePath(path);
	}

	private void setTtlFromDays(int days) {
		mTtl = 60 * 60 * 24 * days;
		Log.e("TTL",Integer.toString(mTtl));
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookieinfo) {
		return getResponse(sendCommand(cookieinfo));
	}

	private Response sendCommand(Protocol.CookieInfo cookieinfo) {
		String strRpc = rpc;
		if (this.mProc != null) {
			strRpc = strRpc + mProc;
		}
		if (this.mDirPath != null) {
			strRpc = strRpc + mDirPath;
		}
		Log.v(TAG, strRpc);

		String strPost = "ttl=" + Integer.toString(mTtl);
		Log.e(TAG, strPost);
		Response resBase = sendCommand(cookieinfo, strRpc, strPost);

		if (mRedirect == true)
		{
			Response res;
			// The redirect lookup needs a 200 share reply, because it takes its input from that
			// reply's message. Any other status is returned unchanged.
			if (resBase.mCode == 200) {
				res = NasCommand.getInstance().getRedirectURL(resBase.mMessage);
				if (res.mCode == 200) {
					res.mMessage = res.mMessage;
				}
			} else {
				res = resBase;
			}
			return res;
		}
		return resBase;
	}

}
