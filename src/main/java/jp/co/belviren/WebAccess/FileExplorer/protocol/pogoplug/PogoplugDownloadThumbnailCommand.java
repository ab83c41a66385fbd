/*
 * Downloads a content item's preview file from the cloud service into a local file. Callers set
 * the protocol (which supplies the token), the content info (device, service and preview ids) and
 * the local path before calling execute(), which passes straight to sendCommand(). The URL is
 * built from those fields outside the try block, so a missing protocol throws out of the call
 * instead of becoming an error code. The response holds only a status or error code, and the
 * downloaded bytes are in the file.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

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
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class PogoplugDownloadThumbnailCommand extends PogoplugCommand {
	private static String TAG = PogoplugDownloadThumbnailCommand.class.getSimpleName();
	/**
	 * Serves as both the output buffer size and the read chunk size, so each pass of the loop
	 * copies at most 10240 bytes.
	 */
	private static int BUFFER_SIZE = 10240;
	
	private PogoplugProtocol mProtocol; 
	private String mTempLocalPath;
	private String mPreviewId     = "";
	private String mServiceId 	    = "";
	private String mDeviceId	     = "";
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	public void setContentInfo( PogoplugContentInfo contentInfo ) {	
		mPreviewId = contentInfo.getPreviewId();
		mServiceId = contentInfo.getServiceId();
		mDeviceId = contentInfo.getDeviceId();	
	}
	
	public void setTempLocalPath(String path) {
		mTempLocalPath = path;
	}

	@Override
	public CommandResponse execute() {
		return sendCommand();
	}
	
	public CommandResponse sendCommand() {
		// Segments go token, device id, service id, preview id, then "/dl/". An id left at its
		// empty default leaves an empty segment, as in "//".
		String url = "https://cloudstor.pogoplug.com/svc/files/";
		url += mProtocol.getToken();
		url += "/" + mDeviceId;	
		url += "/" + mServiceId;
		url += "/" + mPreviewId;
		url += "/dl/";

		Log.v(TAG, "sendCommand() call.");
		CommandResponse response;
		
		try {
			HttpGet mGetMethod = new HttpGet();
			HttpClient mClient = initHttpClient();	
			mGetMethod.setURI(new URI(url));
			mGetMethod.setHeader("User-Agent", mUserAgent);
			HttpResponse resp = mClient.execute(mGetMethod);
			int code = resp.getStatusLine().getStatusCode();
			response = new CommandResponse(code);
			// Any status below 400, redirects included, counts as success and the body is written.
			// Otherwise no file is opened and the response keeps the HTTP code.
			if( code < 400 ) {
				InputStream is = resp.getEntity().getContent();
				OutputStream os = null;
				try {
				os = new BufferedOutputStream(new FileOutputStream(mTempLocalPath), BUFFER_SIZE);
				byte data[] = new byte[BUFFER_SIZE];
				// A read that returns 0 or -1 ends the copy. On cancellation the loop stops early,
				// a partial file stays on disk, and the response still carries the HTTP code.
				while(true){	
					int size = is.read(data);
					if (size <= 0) break;
					if (isCommandCanceled()) {
						Log.d(TAG, "Download canceld");
						break;
					}
					os.write(data, 0, size);
				}
				os.flush();
				} finally {
					// The nested finally closes the output stream even when closing the input
					// stream throws.
					try {
						is.close();
					} finally {
						if (os != null) os.close();
					}
				}
			} 
		} catch(SocketTimeoutException e) {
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
