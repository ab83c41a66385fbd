/*
 * Checks whether a Pogoplug file can be reached at its direct files URL, built from the token and
 * the device, service and file ids set by setContentInfo. The result carries the status from
 * AbstractCommand.checkAccessable and the full URL as its message.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.AbstractCommand;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class PogoplugShareTempCommand extends PogoplugCommand {

	private String TAG = "PogoplugShareTempCommand";
	private PogoplugProtocol mProtocol;

	/**
	 * These stay empty until setContentInfo runs, which would leave empty path segments in the
	 * URL.
	 */
	private String mFileId = "";
	private String mServiceId = "";
	private String mDeviceId = "";

	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	public void setContentInfo(PogoplugContentInfo contentInfo) {
		mFileId = contentInfo.getFileId();
		mServiceId = contentInfo.getServiceId();
		mDeviceId = contentInfo.getDeviceId();
	}

	@Override
	public CommandResponse execute() {
		return sendCommand();
	}

	// ログ出力用にURL中のトークンを伏せる
	private String maskToken(String url) {
		String token = mProtocol.getToken();
		if (token == null || token.length() == 0) {
			return url;
		}
		return url.replace(token, "****");
	}

	private CommandResponse sendCommand() {
		String url = "https://cloudstor.pogoplug.com/svc/files/" + mProtocol.getToken();
		url = url + "/" + mDeviceId;
		url = url + "/" + mServiceId;
		url = url + "/" + mFileId;

		Log.d(TAG, "sendCommand: url = " + maskToken(url));

		int resCode = AbstractCommand.checkAccessable(url);

		Log.d(TAG, "sendCommand: resCode = " + resCode);

		// The returned message is the unmasked URL, token included.
		return new CommandResponse(resCode, url, null, null, null);
	}
}
