/*
 * Sends a GET to the /axs endpoint for a path-encoded remote path, keeps the session cookie from a
 * 200 reply and can stream the body into a local file. execute sends once, and if the code is
 * negative it asks the NAS object for its redirect status and resends once when that status is
 * 200. sendCommand turns failures into codes: -2 for socket errors, -3 for FileNotFoundException
 * and -1 for anything else. A non-200 reply whose body mentions "session" is reported as 0.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Locale;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.StorageProtocolException;

public class NasProtocolAxs extends NasCommand {
	
	/**
	 * Used both as the output stream buffer and as the size of each read chunk.
	 */
	private static final int BUFFER_SIZE = 10240;

	private static String TAG = "NasProtocolAxs";

	private String mRemotePath = ""; // 遠隔ファイルパス
	private String mLocalPath = ""; // ローカルファイルパス
	
	/**
	 * @deprecated use NasProtocolAxs.getInstance()
	 */
	public NasProtocolAxs() {
		mProc = "/axs";
		mMethod = HTTP_GET;
		mUrl = null;
		// With no remote path set, the URL is just rpc plus "/axs" until setPath is called.
		mRemotePath = null;
	}
	
	public static synchronized NasProtocolAxs getInstance() {
		return new NasProtocolAxs();
	}

	public void setPath(String path) {
		Log.d(TAG, "setPath : path = " + path);
		// The path is encoded once here, and sendCommand appends it as is after "/axs".
		mRemotePath = FileUtil.encodePath(path);
	}
	
	public void setLocalPath(String path) {
		Log.d(TAG, "setLocalPath : path = " + path);
		mLocalPath = path;
	}

	public CommandResponse execute() {

		Response res = sendCommand();

		// 失敗したらリダイレクトする
		if(res.mCode < 0){
			// Negative codes come from transport failures or an unreadable status line, not from
			// HTTP error statuses, so a 404 is never redirected.
			res.mCode = mNas.getRedirectStatus();
			if(res.mCode == HttpURLConnection.HTTP_OK){
				// リダイレクト先へ再送
				res = sendCommand();
			}
		}

		return getResponse(res);
	}

	/**
	 * コマンドを送信します。
	 * 
	 * <p>
	 * リダイレクトは行いません。
	 * また、このメソッドはパブリックに公開しません。
	 */
	private Response sendCommand() {
		String strRpc = this.rpc;

		if (mProc != null){
			strRpc += mProc;
		}
		if(mRemotePath != null){
			strRpc += mRemotePath;
		}
		
		Log.v(TAG, "getURL(strRpc)=" + getURL(strRpc));

		try {
			HttpURLConnection connection = null;
			try {
				connection = makeHttpConnection(getURL(strRpc));
			} catch (StorageProtocolException e) {
				throw new NasProtocolException(e);
			}
			
			if(connection != null) {
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", mUserAgent);

				Response res = new Response(connection.getResponseCode());
				
				// HttpOK
				if (res.mCode == HttpURLConnection.HTTP_OK) {
					String setCookie = connection.getHeaderField("set-cookie");
					Log.d(TAG, "set-cookie = " + setCookie);
					if (setCookie != null){
						// Keeps only the name=value part before the first ';'; a header with no
						// ';' is kept whole.
						int end = setCookie.indexOf(";");
						// Stores the cookie in the inherited mCookie so later commands can reuse
						// the session.
						mCookie = end >= 0 ? setCookie.substring(0, end) : setCookie;
						Log.d(TAG, "Shared Link Cookie = " + mCookie);
					}
					
					// An empty local path means only the cookie matters, and the body is left
					// unread.
					if(!mLocalPath.equals("")) { 
						InputStream in = connection.getInputStream();				
						BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(mLocalPath),
								BUFFER_SIZE);

						int len;
						byte[] buff = new byte[BUFFER_SIZE];

						while((len = in.read(buff)) > 0 ) {
							// Checked after each read, so a cancel leaves a partial file holding
							// the chunks already written.
							if(isCommandCanceled()) {
								Log.d(TAG, "Download canceld");
								break;
							}
							os.write(buff, 0, len);
						}

						os.flush();

						in.close();
						os.close();
					}
				} else {
					// The whole error body is read and searched for "session" case-insensitively;
					// a match sets code 0 so callers can tell a session failure from other HTTP
					// errors.
					InputStream in = connection.getErrorStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String body = "";
					String line;
					while((line = reader.readLine()) != null){
						body += line;
					}
					String lowerUrl = body.toLowerCase(Locale.ROOT);
					if(lowerUrl.indexOf("session")>=0){
						res.mCode = 0;
						Log.e(TAG,"session error!!!");
					}
					in.close();
					reader.close();
				}

				return res;
			}
		} catch (SocketException e) {
			e.printStackTrace();
			return new Response(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return new Response(-3);
		} catch (Exception e) {
			e.printStackTrace();
			return new Response(-1);
		}

		// Reached only when makeHttpConnection returns null without throwing.
		return new Response(-1);
	}
}
