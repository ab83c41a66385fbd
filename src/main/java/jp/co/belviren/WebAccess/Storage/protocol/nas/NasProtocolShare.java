/*
 * Shares a NAS folder by sending a POST of "ttl=<seconds>" to "/share" followed by the encoded
 * folder path. The CommandResponse is built by getResponse from the inherited sendCommand. Set the
 * path and the TTL before calling execute.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocolShare
		extends NasCommand {
	private static String TAG = "NasProtocolShare";

	private int mTtl;
	private String mDirPath;

	public static synchronized NasProtocolShare getInstance() {
		return (NasProtocolShare) (new NasProtocolShare());
	}

	@Deprecated
	public NasProtocolShare()
	{
		mProc = "/share";
		mMethod = HTTP_POST;
		// The TTL stays 0 unless setTtlFromDays is called.
		mTtl = 0;
	}

	public void setDirPath(String path) {
		mDirPath = FileUtil.encodePath(path);
	}

	public void setTtlFromDays(int days) {
		// Days are converted to seconds, so 2 days gives 172800. Because the value is an int, it
		// overflows above about 24855 days.
		mTtl = 60 * 60 * 24 * days;
		Log.e("TTL",Integer.toString(mTtl));
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookieinfo) {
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

		return getResponse(sendCommand(cookieinfo, strRpc, strPost));
	}


}
