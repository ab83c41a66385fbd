/*
 * Fetches one file from the NAS with an HTTP GET on the /rpc/download endpoint and can resume from
 * a byte offset. It writes the file either through a storage-access document tree or straight to a
 * local file. execute runs doDownload and, on a negative result, may retry once. doDownload picks
 * the write path with isInternalPath and reports percentages to progressListener. Before execute,
 * appContext must be set, filePath must name the target directory and fileName the file.
 */
package app.nas;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import documentfile.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Locale;

import jp.co.belviren.WebAccess.WebAccessApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import app.ui3.IntCallback;
import app.media.FileUtil;
import app.network.AbstractCommand;
import app.network.CommandResult;
import app.network.NasRequest;
import java.net.HttpURLConnection;

/*
 * Downloads a file from the NAS, either straight into a local file
 * or through a document file of the storage access framework.
 */
public final class NasDownload extends NasCommand {
	/**
	 * Shared by every instance; doDownload needs it for settings, the content resolver and
	 * document lookups.
	 */
	public static Context appContext;
	/**
	 * Expected full size in bytes; execute compares it with the offset, and the local-file branch
	 * fails a transfer that falls short of it.
	 */
	public long totalSize;
	/**
	 * Resume offset, sent as the Range start; doDownload writes it back only when it ends through
	 * a caught exception.
	 */
	public long downloadedBytes;
	/**
	 * Target directory; doDownload appends a slash and the file name while it runs and restores
	 * this value in its finally block.
	 */
	public String filePath;
	public String fileName;
	public String tempFilePath;
	public IntCallback progressListener;

	/**
	 * download file
	 * @param startSize byte offset at which the download resumes
	 */
	public NasDownload(long startSize) {
		super();
		rpcSuffix = "/download";
		token = null;
		filePath = null;
		tempFilePath = null;
		progressListener = null;
		totalSize = 0;
		downloadedBytes = startSize;
		fileName = null;
	}

	/**
	 * Decides whether doDownload writes through the document tree, and is always false once
	 * all-files access is granted on Android 11 or later. For "/mnt/sdcard1/Music" the segments
	 * are mnt, sdcard1 and Music, and the path matches when deviceName contains "sdcard1". Failing
	 * that, it matches when the path starts with the storage root.
	 */
	public static boolean isInternalPath(Context context, String deviceName, String targetPath) {
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && (Environment.isExternalStorageManager()))
			return false;
		if((targetPath == null) || (deviceName == null))
			return false;

		String[] infopath;

		infopath = targetPath.replaceFirst("^/", "").split("/");
		if((infopath != null) && (infopath.length >= 2) && (deviceName.contains(infopath[1])))
			return true;

		String internalDir = WebAccessApplication.getStorageRootPath(context);
		if((internalDir == null) || (internalDir.length() == 0))
			return false;

		boolean ret = targetPath.startsWith(internalDir);
		return ret;
	}

	public final CommandResult execute(NasRequest.Connection con) {
		RawResult ret;

		// No request is made when the offset already equals totalSize; a 200 result is returned
		// instead.
		if(this.downloadedBytes == totalSize)
		{
			Log.d("NasProtocolDownload", "execute : Already downloaded.");
			return toResponse( new RawResult(200) );
		}

		// The offset is dropped when the target directory is gone, so the download restarts at
		// byte zero.
		if((this.downloadedBytes > 0) && (new File(this.filePath).exists() == false))
			this.downloadedBytes = 0;

		String www = con.nas.serverUrl;
		ret = doDownload(con);
		// Negative codes are local failures. Only a redirect status of 200 with an unchanged
		// server URL allows one retry; any other non-200 status replaces the code.
		if(ret.code < 0){
			int status = con.nas.getRedirectStatus();
			if((status == HttpURLConnection.HTTP_OK) && www.equals(con.nas.serverUrl)){
				Log.d("NasProtocolDownload", " retry sendCommand ");
				ret = doDownload(con);
			} else if(status != 200)
				ret.code = status;
		}
		return toResponse(ret);
	}
		
		
	public final RawResult doDownload(NasRequest.Connection con)
	{
		HttpClient httpclient = null;
		String strRpc;
		HttpGet request;
		HttpResponse response;
		RawResult ret;
		long totalreadSize = 0;

		strRpc = (rpcSuffix != null)?"/rpc" + rpcSuffix:"/rpc";
		
		if (token != null) {
			strRpc += token;
		}
		Log.v("NasProtocolDownload", "strRpc=" + strRpc);
		InputStream readStream = null;
		OutputStream saveStream = null;
		final String dirPath = filePath;
		try {
			request = new HttpGet();
			httpclient = AbstractCommand.createDefaultClient();
			String rpc = FileUtil.encodePath(strRpc);
			URI parsedUri = new URI(buildUrl(con, rpc));
			request.setURI(parsedUri);
			if(con.name.equals("") == false)
				request.setHeader("Cookie",con.name);
			request.setHeader("User-Agent","");

			// For an offset of 1000 the header is "bytes=1000-", and the existing partial file is
			// first copied to tempFilePath.
			if(this.downloadedBytes != 0)
			{
				String range = Long.toString(this.downloadedBytes);
				request.setHeader("Range","bytes=" + range + "-");
				Log.d("NasProtocolDownload", " start byte range : " + range);
				
				if(!filePath.endsWith("/")){
					filePath = filePath+"/";
				}
				AbstractCommand.copyFileBounded(filePath + fileName, tempFilePath);
			}

			HttpParams httpParameters = httpclient.getParams();

			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 300000);

			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, 300000);

			response = httpclient.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();
			ret = new RawResult(statusCode);
			Log.d("NasProtocolDownload", "path: " + filePath);
			
			String uriString = WebAccessApplication.getAppSettings().sdCardRootDirectory;
			boolean isInternal = isInternalPath(appContext, uriString, filePath);

			// Error statuses return before any output is opened, carrying the HTTP code.
			if(statusCode >= 400)
				return ret;
            
			if (isInternal) {
				DocumentFile docUri = WebAccessApplication.findDocumentFile(appContext, filePath, uriString);
				if(docUri == null)
					return ret;
				Log.d("NasProtocolDownload", "docUri:" + docUri.getUri());
				totalreadSize = this.downloadedBytes;
				
				if(totalSize == 0)
					totalSize = 1;
				Log.d("NasProtocolDownload", "fileName:" + docUri.getName());
				
				// For "song.mp3" this gives "mp3"; a name without a dot yields the whole name. It
				// is passed as the first argument to createFile.
				String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
				readStream = response.getEntity().getContent();
				saveStream = null;
				boolean cancelled = false;
				try{
					// When resuming, a document of the same name is opened in "wa" mode so the new
					// bytes are appended; otherwise a new document is created.
					DocumentFile partial = (this.downloadedBytes != 0) ? docUri.findFile(fileName) : null;
					saveStream = (partial != null) ? appContext.getContentResolver().openOutputStream(partial.getUri(), "wa") : appContext.getContentResolver().openOutputStream(docUri.createFile(extension,fileName).getUri());
					byte[] buffer = new byte[4096];
					int readBytes=0;
					while(-1 != (readBytes = readStream.read(buffer)))
					{
						try {
							saveStream.write(buffer,0,readBytes);
							totalreadSize += readBytes;
							notifyProgress(totalreadSize);
						}
						catch (IOException e) {
							e.printStackTrace();
							ret = new RawResult(-2);
							// A failed write records -2 but keeps reading, so the rest of the
							// response is still consumed.
							continue;
						}
						Log.d("NasProtocolDownload", "totalSize:"+totalreadSize);
						Log.d("NasProtocolDownload", "isCancel:" + false);
						if(isCancelled())
						{
							Log.d("NasProtocolDownload","Download canceld");
							cancelled = true;
							break;
						}
					}
				}
				catch(FileNotFoundException e){
					e.printStackTrace();
					ret = new RawResult(-2);
				}
				finally{
					try{
						if(saveStream != null)
						{
							saveStream.close();
						}
						// If isEnabled() is true or the loop was cancelled, the document is found
						// again from the tree root and deleted.
						if(isEnabled() || cancelled)
						{
							WebAccessApplication.loadAppSettings(appContext);
							String internalDir = WebAccessApplication.getAppSettings().sdCardRootDirectory;
							// walk down from the tree root to the download folder
		                        DocumentFile dirs = DocumentFile.fromTreeUri(appContext, Uri.parse(internalDir));
		                        String[] infopaths = filePath.replaceFirst("^/", "").split("/");
		                        if(infopaths != null){
		                            for(int i = 0; i < infopaths.length; i++){
		                            	Log.d("NasProtocolDownload", "infopath[i]:"+ infopaths[i]);
		                            	// Segments 0 and 1 are skipped, so "/mnt/sdcard1/Music/A"
		                            	// descends to Music, then A, under the tree root.
		                            	if(i ==0 || i == 1){

		                            	}else{
			                            	dirs = dirs.findFile(infopaths[i]);
		                            	}
		                            }
		                        }
								if(dirs.findFile(fileName) != null)
								{
									DocumentFile downloaded = dirs.findFile(fileName);
									try {
										downloaded.delete();
									} catch (Exception e) {}
								}
	                        Log.d("NasProtocolDownload","ダウンロードtempファイル削除!!!!!!!!!!!");
						}
					}
					catch (IOException e) {
						e.printStackTrace();
						ret = new RawResult(-2);
					}
				}
				return ret;
				
			} else {
				// FileOutputStream truncates, so on resume this file holds only the ranged bytes
				// until they are merged below.
				if(!filePath.endsWith("/"))
				{
					filePath = String.format(Locale.ROOT,"%s/",filePath);
				}
				// From here until doDownload returns, filePath names the file itself, which
				// publishProgress checks for existence.
				filePath += fileName;
				InputStream inputStream = readStream = response.getEntity().getContent();
				OutputStream outputStream = saveStream = new BufferedOutputStream(new FileOutputStream(filePath), 10240);
				byte[] buf = new byte[10240];
				int c = 0;
				totalreadSize = this.downloadedBytes;
				boolean cancelled = false;
				// A cancel drops the chunk just read. publishProgress throws once the file is
				// deleted, which ends the download with -3.
				while ((c = inputStream.read(buf)) > 0) {

					if(isCancelled()) {
						Log.d("NasProtocolDownload","Download canceld");
						cancelled = true;
						break;
					}
					outputStream.write(buf, 0, c);
					totalreadSize += c;
					publishProgress(totalreadSize);
				}
				Log.d("NasProtocolDownload", "totalSize: " + totalreadSize);
				outputStream.flush();
				inputStream.close();
				outputStream.close();

				// On resume, copyFile is given the new bytes and the temp copy made before the
				// request, then the temp file takes the target's name.
				if(this.downloadedBytes != 0)
				{
					AbstractCommand.copyFile(filePath, tempFilePath);
					new File(filePath).delete();
					new File(tempFilePath).renameTo(new File(filePath));
					statusCode = response.getStatusLine().getStatusCode();
				}
				if (isEnabled() || cancelled) {
					if (filePath.contains(fileName )) {
						new File(filePath).delete();
					}
					Log.d("NasProtocolDownload","ダウンロードtempファイル削除!!!!!!!!!!!");
				}

				// Resuming at 1000 and reading 500 bytes against a total of 2000 leaves 1500, so
				// the result becomes -2.
				if (totalreadSize != totalSize && cancelled == false) {
					Log.d("NasProtocolDownload", "not complete download! " + totalreadSize + "/" + totalSize);
					ret = new RawResult(-2);
				}
				return ret;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			ret = new RawResult(-2);
		} catch (SocketException e) {
			e.printStackTrace();
			ret = new RawResult(-2);
		} catch (IOException e) {
			e.printStackTrace();
			ret = new RawResult(-3);
		} catch (Exception e) {
			e.printStackTrace();
			ret = new RawResult(-1);
		} finally {
			try { if(saveStream != null) saveStream.close(); } catch (IOException e) {}
			filePath = dirPath;
			httpclient.getConnectionManager().shutdown();
			try { if(readStream != null) readStream.close(); } catch (IOException e) {}
		}
		
		// Reached only after a caught exception, because both branches return inside the try. The
		// offset becomes the bytes counted so far, or 0 if the failure came before counting began.
		this.downloadedBytes = totalreadSize;
		return ret;
	}
	
	/**
	 * Used by the local-file branch, where filePath names the file, and throws when that file is
	 * gone. For 1500 of 2000 bytes it reports 75.
	 */
	public final void publishProgress(long progress) throws IOException {
		File tmpFile = new File(filePath);
		if(!tmpFile.exists()){
			Log.w("NasProtocolDownload", "Download file has been deleted.");
			throw new IOException();
		}
		if (totalSize > 0 && progressListener != null) {
			progressListener.accept((int) (progress * 100.0 / totalSize));
		}
	}
	/**
	 * Same percentage without the file check, for the document branch, where filePath is a
	 * directory.
	 */
	public final void notifyProgress(long progress) {
		if (totalSize > 0 && progressListener != null) {
			progressListener.accept((int) (progress * 100.0 / totalSize));
		}
	}
}
