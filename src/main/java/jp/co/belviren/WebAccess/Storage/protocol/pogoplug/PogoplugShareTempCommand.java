/*
 * Checks whether a direct file URL is accessible. The URL is built from the token and the device,
 * service and file ids copied by setContentInfo, and it is tested with
 * AbstractCommand.checkAccessable. execute returns that code with the URL as the second
 * constructor argument. setProtocol must come before execute, and the ids stay empty strings until
 * setContentInfo runs.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.AbstractCommand;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugShareTempCommand extends PogoplugCommand{
	private PogoplugProtocol mProtocol;
	private String mFileId = "";
	private String mServiceId = "";
	private String mDeviceId = "";
	private String TAG = "PogoplugShareTempCommand";
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	public void setContentInfo(PogoplugContentInfo contentInfo) {
		mFileId = contentInfo.getFileId();
		mServiceId = contentInfo.getServiceId();
		mDeviceId = contentInfo.getDeviceId();
	}
	
	@Override
	public CommandResponse execute(Protocol.CookieInfo info) {
		CommandResponse res = sendCommand();
		return res;
	}
	
	// ログ出力用にトークンを伏せたURLを返す
	private String maskToken(String url) {
		Object token = mProtocol.getToken();
		if (token == null || token.toString().length() == 0) {
			return url;
		}
		return url.replace(token.toString(), "****");
	}
	
	private CommandResponse sendCommand() {
		// The token is a path segment here rather than a query value, so the whole URL is masked
		// before logging.
		String req = "https://cloudstor.pogoplug.com/svc/files/" + mProtocol.getToken();
		req += "/" + mDeviceId;
		req += "/" + mServiceId; // ex. Primary
		req += "/" + mFileId;
		Log.d(TAG, "sendCommand: url = " + maskToken(req));
		

		int resCode = AbstractCommand.checkAccessable(req);
		Log.d(TAG, "sendCommand: resCode = " + resCode);
		
		CommandResponse ret = new CommandResponse(resCode, req, null, null, null);
		return ret;
	}
	
}
