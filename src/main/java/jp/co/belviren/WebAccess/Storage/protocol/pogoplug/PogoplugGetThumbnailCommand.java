/*
 * Fetches a file's thumbnail image and decodes it into a BitmapDrawable. setProtocol and
 * setContentInfo (thumbnail, service and device ids) must be called before execute, which ignores
 * the cookie. It uses the same "/svc/files/<token>/<device>/<service>/<id>/dl/" URL form as the
 * preview download, but keeps the image in memory in mExtra. The finally block shuts down the
 * client's connection manager on every path once a client exists. Status below 400 is success;
 * socket errors and timeouts give -2, other I/O errors -3, anything else -1.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class PogoplugGetThumbnailCommand extends PogoplugCommand {
	private final String TAG = "PogoplugGetThumbnailCommand";
	/**
	 * Empty until setContentInfo copies the ids; the thumbnail id is the last path segment of the
	 * URL.
	 */
	private String mThumbnailId = "";
	private String mServiceId = "";
	private String mDeviceId = "";

	private PogoplugProtocol mProtocol;

	public PogoplugGetThumbnailCommand() {
		super();
	}

	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	public void setContentInfo(PogoplugContentInfo contentInfo) {
		mThumbnailId = contentInfo.getThumbnailId();
		mServiceId = contentInfo.getServiceId();
		mDeviceId = contentInfo.getDeviceId();
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		return executeThumbnail();
	}

	private CommandResponse executeThumbnail() {

		String url = "https://cloudstor.pogoplug.com/svc/files/";
		url += mProtocol.getToken();
		url += "/" + mDeviceId;
		url += "/" + mServiceId;
		url += "/" + mThumbnailId;
		url += "/dl/";

		Log.v(TAG, "sendCommand: url: " + url.replace(String.valueOf(mProtocol.getToken()), "****"));

		CommandResponse response;

        HttpClient mClient = null;
        try {
            HttpGet mGetMethod = new HttpGet();
        	mClient = initHttpClient();
        	mGetMethod.setURI(new URI(url));
        	mGetMethod.setHeader("User-Agent", mUserAgent);

            HttpResponse resp = mClient.execute(mGetMethod);			
			int code = resp.getStatusLine().getStatusCode();
			response = new CommandResponse(code);
	
			// BitmapFactory.decodeStream returns null for data it cannot decode, so a non-image
			// body still produces a drawable, one that holds no bitmap.
			if (code < 400) {
				response.mExtra = new BitmapDrawable(BitmapFactory.decodeStream(resp.getEntity().getContent()));

			}
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (IOException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		} finally {
			// Releases the client's connections, whether or not an exception was thrown.
			if (mClient != null) {
				mClient.getConnectionManager().shutdown();
			}
		}
		
		return response;
	}

}
