/*
 * Downloads a file's preview content from the cloud file endpoint into a local file. Callers first
 * call setProtocol (token source), setContentInfo (preview, service and device ids) and
 * setTempLocalPath; execute ignores the cookie and calls sendCommand. sendCommand builds the
 * download URL, issues a GET through the HttpClient from initHttpClient, and when the status is
 * below 400 streams the body into the temp file. The returned CommandResponse holds the HTTP
 * status, or -2 for socket errors and timeouts, -3 for other I/O errors and -1 for anything else.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class PogoplugDownloadThumbnailCommand extends PogoplugCommand {

	private static String TAG = "PogoplugDownloadThumbnailCommand";

	/**
	 * Used both as the BufferedOutputStream size and as the read chunk, so each read copies at
	 * most 10240 bytes.
	 */
	private static int BUFFER_SIZE = 1024 * 10;
	/**
	 * Empty until setContentInfo copies the ids; they become the path segments of the download
	 * URL.
	 */
	private String mPreviewId = "";
	private String mServiceId = "";
	private String mDeviceId = "";

	private PogoplugProtocol mProtocol;
	
	/**
	 * Must be set before sendCommand, since the FileOutputStream is opened on it and overwrites
	 * any existing file.
	 */
	private String mTempLocalPath;

	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	public void setContentInfo(PogoplugContentInfo contentInfo) {
		mPreviewId = contentInfo.getPreviewId();
		mServiceId = contentInfo.getServiceId();
		mDeviceId = contentInfo.getDeviceId();		
	}
	
	public void setTempLocalPath(String path) {
		mTempLocalPath = path;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		return sendCommand();
	}
	
	public CommandResponse sendCommand() {

		// Produces ".../svc/files/<token>/<deviceId>/<serviceId>/<previewId>/dl/", with the
		// preview id selecting which file is fetched.
		String url = "https://cloudstor.pogoplug.com/svc/files/";

		url += mProtocol.getToken();
		url += "/" + mDeviceId;
		url += "/" + mServiceId;
		url += "/" + mPreviewId;
		url += "/dl/";

		Log.v(TAG, "sendCommand: url: " + url.replace(String.valueOf(mProtocol.getToken()), "****"));
		
		CommandResponse response;

        try {
            HttpGet mGetMethod = new HttpGet();
        	HttpClient mClient = initHttpClient();
        	mGetMethod.setURI(new URI(url));
        	mGetMethod.setHeader("User-Agent", mUserAgent);

            HttpResponse resp = mClient.execute(mGetMethod);
			
			int code = resp.getStatusLine().getStatusCode();
			response = new CommandResponse(code);
	
			// Any status below 400, including redirects, counts as success; on 400 and above only
			// the code is returned and no file is written.
			if (code < 400) {
				// Write the downloaded content to the temporary local file
				InputStream is = resp.getEntity().getContent();		
				OutputStream os = null;
				try {
				os = new BufferedOutputStream(new FileOutputStream(mTempLocalPath), BUFFER_SIZE);
				
				byte[] buf = new byte[BUFFER_SIZE];
				int size;
				
				// Cancellation is checked before each write, so a canceled download leaves the
				// bytes written so far and still returns the HTTP code.
				while ((size = is.read(buf)) > 0) {
	            	if (isCommandCanceled() == true) {
	            		Log.d(TAG,"Download canceld");
	            		break;
	            	}
	            	
	                os.write(buf, 0, size);
	            }
				
				os.flush();
				} finally {
					try {
						if (os != null) os.close();
					} finally {
						is.close();
					}
				}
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
		}
		
		return response;
	}
}
