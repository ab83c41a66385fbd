/*
 * Downloads a content item's thumbnail image and decodes it into a BitmapDrawable stored in the
 * response's extra data. setProtocol() and setContentInfo() supply the token and the device,
 * service and thumbnail ids that make up the download path. The HTTP client is created inside the
 * try block and shut down in finally, after decoding has consumed the body.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class PogoplugGetThumbnailCommand extends PogoplugCommand {
	private final String TAG = "PogoplugGetThumbnailCommand";

	private PogoplugProtocol mProtocol;

	private String mThumbnailId      = "";
	private String mServiceId 	  = "";
	private String mDeviceId	   = "";
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	public void setContentInfo( PogoplugContentInfo contentInfo ) {	
		mThumbnailId = contentInfo.getThumbnailId();
		mServiceId = contentInfo.getServiceId();
		mDeviceId = contentInfo.getDeviceId();	
	}

	@Override
	public CommandResponse execute() {
		return executeThumbnail();
	}
	
	private CommandResponse executeThumbnail() {
		String url = "https://cloudstor.pogoplug.com/svc/files/";
		url += mProtocol.getToken();
		url += "/" + mDeviceId;	
		url += "/" + mServiceId;
		url += "/" + mThumbnailId;
		url += "/dl/";
		
		Log.v(TAG, "sendCommand() call.");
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
			// Any status below 400 is decoded. BitmapFactory reads the stream before the finally
			// block shuts the connection manager down.
			if( code < 400 )
				response.mExtra = new BitmapDrawable(BitmapFactory.decodeStream(resp.getEntity().getContent()));
			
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
		} finally {
			if (mClient != null)
				mClient.getConnectionManager().shutdown();
		} 
		return response;
	}
}
