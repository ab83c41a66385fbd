/*
 * Shares one file with email addresses by wrapping it in an album on the remote JSON API. execute
 * first checks the file with PogoplugGetFileCommand. It then reuses the matching cached album with
 * the most sharees, or creates an album and adds the file to it. Next it removes and adds sharees,
 * and finally lists the owner's albums, which refreshes the cache. execute reads the fields set by
 * setProtocol, setSharedContent and setEmailAdress, so those come first. The album cache is
 * static, so it is shared by every instance and stays empty until a list call succeeds;
 * getSharedList and getShareEmail read only that cache.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.AlbumContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * コンテンツ共有に必要なリクエストを送信するコマンド
 *
 */
public class PogoplugShareCommand extends PogoplugCommand {
	private final String TAG = "PogoplugShareCommand";
	/**
	 * Static, so every instance sees the list stored by the last successful listOwnerAlbums call.
	 * While it is empty, checkAlreadyShared finds nothing and execute creates a new album.
	 */
	private static ArrayList<AlbumContentInfo> mAlbumList = new ArrayList<AlbumContentInfo>();
	/**
	 * The file to share. Its device, service and file ids drive the reachability check and the
	 * addAlbumFile request, and its name becomes the new album's name.
	 */
	PogoplugContentInfo mSharedContent;
	
	private PogoplugProtocol mProtocol;
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	public void setSharedContent(PogoplugContentInfo content) {
		mSharedContent = content;
	}
	
	
	/**
	 * Semicolon-joined, space-free address strings built by setEmailAdress; an empty string means
	 * there is nothing to add or remove.
	 */
	private String mAddEmailAdress;
	private String mRemoveEmailAdress;
	private ArrayList<String> mRemoveList; // email を削除する用
	/**
	 * Album id placed in the addAlbumFile, addAlbumShare and removeAlbumShare URLs; execute sets
	 * it from the createAlbum response or from the cached album before any of those run.
	 */
	private String mAlbumid;
	
	/**
	 * Additions become one joined string for a single addAlbumShare call. Removals keep the raw
	 * list because each address gets its own call; the joined remove string only tells execute
	 * whether there are any. Example: ["a@x", " b@y"] gives "a@x; b@y;" and then "a@x;b@y;".
	 */
	public void setEmailAdress(ArrayList<String> addEmails, ArrayList<String> removeEmails) {
		mAddEmailAdress = mergeEmails(addEmails);
		mAddEmailAdress = deleteSpace(mAddEmailAdress);
		
		mRemoveEmailAdress = mergeEmails(removeEmails);
		mRemoveEmailAdress = deleteSpace(mRemoveEmailAdress);
		
		mRemoveList = removeEmails;
	}
	
	
	/**
	 * Appends a semicolon after every address, the last one included; an empty list yields an
	 * empty string.
	 */
	private String mergeEmails(ArrayList<String> emailList) {
		String eMails = "";
		
		for( String email : emailList ) {
			eMails +=email;
			eMails +=";";
		}
		
		return eMails;
	}
	
	private String deleteSpace(String text) {
		String emailAdress = "";

		String[] emails = text.split(" ");
		for(String email : emails ) {
			emailAdress += email;
		}
		
		return emailAdress;
	}
	
	// ログ出力用にトークンを伏せたURLを返す
	private String maskToken(String url) {
		// A null or empty token is skipped, because String.replace with an empty target would
		// insert the mask between every character.
		Object token = mProtocol.getToken();
		if (token == null || token.toString().length() == 0) {
			return url;
		}
		return url.replace(token.toString(), "****");
	}
	
	/**
	 * The cookie argument is not read. A failure in the file check, album creation or file
	 * addition returns that step's response at once. A failure in the share changes does not stop
	 * the flow and only replaces the final list response.
	 */
	@Override
	public CommandResponse execute(Protocol.CookieInfo mCookieInfo) {
		Log.d(TAG, "share execute.");
	
		PogoplugGetFileCommand file = new PogoplugGetFileCommand();
		
		file.setProtocol(mProtocol);
		
		file.setParameter(mSharedContent.getDeviceId(), mSharedContent.getServiceId(), mSharedContent.getFileId());
		// Confirms the file is reachable before any album work; when the status is not OK, callers
		// get this get-file response unchanged.
		CommandResponse res = file.execute(null);
		boolean finished = res.isHttpOK();
		
		
		if(!finished) {
			Log.d("PogoplugShareCommand", "execute fail on getFile");
			return res;
			
		} else {
			// Only albums stored by the last successful listOwnerAlbums call, from any instance,
			// can be found here.
			ArrayList<AlbumContentInfo> albumList = mAlbumList;
			AlbumContentInfo info = checkAlreadyShared(mSharedContent, albumList);
			
			if(info == null) {
				Log.v(TAG, "execute: Creat new album.");
				
				res = sendCreateAlbumCommand();
				finished = res.isHttpOK();
				if(!finished) {
					Log.d("PogoplugShareCommand", "execute fail on sendCreateAlbumCommand");
					return res;
				}
				
				// createAlbum puts the new id in mExtra as a String. It has to be stored before
				// addAlbumFile, which builds its URL from mAlbumid.
				mAlbumid = (String)res.mExtra;
				
				res = sendAddAlbumFileCommand();
				finished = res.isHttpOK();
				
				if(!finished) {
					Log.d("PogoplugShareCommand", "execute fail on sendAddAlbumFileCommand");
					return res;
				}
				
				
			} else {
				Log.v(TAG, "execute: Album is already created.");
				// A reused album already has this file as its root, so addAlbumFile is not sent
				// again.
				mAlbumid = info.mAlbumid;
			}
			
			
			// Removal runs before adding, so an address in both lists ends up shared. The first
			// failed call's response is kept and returned by execute.
			CommandResponse shareRes = null;
			// A non-empty joined string means the remove list had at least one entry; each entry
			// is then sent in its own request.
			if(!mRemoveEmailAdress.equals("")) {
				for(String email : mRemoveList) {
					CommandResponse removeRes = sendRemoveAlbumShareCommand(email);
					if(!removeRes.isHttpOK() && shareRes == null) {
						shareRes = removeRes;
					}
				}
			}
			
			
			// Every added address travels in one request as the semicolon-joined string.
			if(!mAddEmailAdress.equals("")) {
				CommandResponse addRes = sendAddAlbumShareCommand();
				if(!addRes.isHttpOK() && shareRes == null) {
					shareRes = addRes;
				}
			}
			
			
			// The caller receives this list call's outcome unless a share call failed. A success
			// also refreshes mAlbumList for the next share.
			res = sendListOwnerAlbumsCommand();
			if(shareRes != null) {
				res = shareRes;
			}
			
		}
		
		
		return res;
	}

	
	
	/**
	 * Fetches every album of the token's owner, stores the parsed list in the static cache and
	 * also returns it in mExtra. On a non-OK status the error body is read, and any mention of
	 * "session" makes the code 0. A SocketException gives -2, a FileNotFoundException -3 and any
	 * other exception -1; the other send methods map errors the same way.
	 */
	public CommandResponse sendListOwnerAlbumsCommand() {
		String url = "https://cloudstor.pogoplug.com/svc/api/json/";
		url += "listOwnerAlbums";	// listOwnerAlbums
		// The token sits in the query string, which is why each log line passes the URL through
		// maskToken.
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		
		Log.v(TAG, "sendListOwnerAlbumsCommand: url: " + maskToken(url));
		
		CommandResponse res;
		
		try {
			Log.d("PogoplugShareCommand", "start ListOwnerAlbumsCommand.");
			
			HttpURLConnection http = makeHttpConnection(url);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);
			
			res = new CommandResponse(http.getResponseCode());
			if(res.isHttpOK()) { //HTTPアドレスが正常かチェック
				String message = getResponseMessage(http.getInputStream());
				
				ArrayList<AlbumContentInfo> albumList = AlbumContentInfo.parseAlbumList(message);
				
				// Replacing the static list here changes what later execute, getSharedList and
				// getShareEmail calls see on any instance.
				mAlbumList = albumList;
				
				res.mExtra = mAlbumList;
				
			} else {
				String message = getResponseMessage(http.getErrorStream()); // 不正のリクエストの場合，エラーの詳細情報を取得
				if (message.toLowerCase().indexOf("session") >= 0 ) { // session不正ならセッションエラーとする
					res = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
			
			Log.d("PogoplugShareCommand", "finish ListOwnerAlbumsCommand.");
			
		} catch (SocketException e) {
			e.printStackTrace();
			res = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			res = new CommandResponse(-1);
		}
		
		return res;
	}
	
	
	
	// すでに共有されているアルバムから同じファイルIDのアルバムを返す
	// 複数ある場合は最もシェアしている数の多いものを返す
	// なければnullを返す
	private AlbumContentInfo checkAlreadyShared(PogoplugContentInfo content, ArrayList<AlbumContentInfo> albumList) {
		AlbumContentInfo info = null;
		AlbumContentInfo tmp;
		// Starting at -1 lets an album with zero sharees still match. A later album wins only with
		// strictly more sharees, so ties keep the first in list order. Example: counts 0, 2, 2
		// return the second album.
		int nsharees = -1;

		for(AlbumContentInfo albumInfo : albumList) {
			if( content.isSameContentWith(albumInfo.mRoot) ) {	
				tmp = albumInfo;
				if( tmp.mSharees > nsharees ) {
					info = tmp;
					nsharees = tmp.mSharees;
				}
			}
		}
		
		return info;
	}
	

	
	/**
	 * Creates an album named after the shared file and returns its id in mExtra.
	 */
	private CommandResponse sendCreateAlbumCommand() {
		String url = "https://cloudstor.pogoplug.com/svc/api/json/";
		url += "createAlbum";	// createAlbum
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		
		url += "&name=" + encodeString(mSharedContent.getName());
		
		Log.v(TAG, "sendCreateAlbumCommand: url: " + maskToken(url));
		
		CommandResponse res;
		
		try {
			HttpURLConnection http = makeHttpConnection(url);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);
			
			res = new CommandResponse(http.getResponseCode());
			if(res.isHttpOK()) { //HTTPアドレスが正常かチェック
				String message = getResponseMessage(http.getInputStream());
				
				// The id is read from album.albumid; a missing key throws JSONException, which is
				// caught below as -1.
				JSONObject jobject = new JSONObject(message);
				jobject = jobject.getJSONObject("album");
				String albumid = jobject.getString("albumid");
				
				res.mExtra = albumid;
				
			} else {
				String message = getResponseMessage(http.getErrorStream()); // 不正のリクエストの場合，エラーの詳細情報を取得
				if (message.toLowerCase().indexOf("session") >= 0 ) { // session不正ならセッションエラーとする
					res = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
			res = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			res = new CommandResponse(-1);
		}
		
		return res;
	}
	
	/**
	 * Adds the shared file to album mAlbumid with its ids, type, size, MIME type, mtime, thumbnail
	 * and preview. Only the status code is used; a successful body is not read.
	 */
	private CommandResponse sendAddAlbumFileCommand() {
		
		//https://cloudstor.pogoplug.com/svc/api/json/addAlbumFile?token=xxxxx&name=file.avi&albumid=1000&deviceid=12345&serviceid=Primary&fileid=30000&type=File&fsize=125000000&mime=video/avi&mtime=133275500000&thumbnail=17361&preview=captureframe:18531
		String url = "https://cloudstor.pogoplug.com/svc/api/json/";
		url += "addAlbumFile";	// addAlbumFile
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		
		url += "&name=" + encodeString(mSharedContent.getName());	// &name=file.avi
		url += "&albumid=" + mAlbumid;	// &albumid=1000
		
		url += "&deviceid=" + mSharedContent.getDeviceId();	// &deviceid=12345
		url += "&serviceid=" + mSharedContent.getServiceId();	// &serviceid=Primary
		url += "&fileid=" + mSharedContent.getFileId();	// &fileid=30000
		url += "&type=" + mSharedContent.getType();	// &type=File
		url += "&fsize=" + mSharedContent.getSize();	// &fsize=125000000
		url += "&mime=" + mSharedContent.getMimeType();	// &mime=video/avi
		url += "&mtime=" + mSharedContent.getMtime();	// &mtime=133275500000
		
		url += "&thumbnail=" + mSharedContent.getThumbnailId(); // &thumbnail=17361
		url += "&preview=" + mSharedContent.getPreviewId();	// &preview=captureframe:18531
		
		Log.v(TAG, "sendAddAlbumFileCommand: url: " + maskToken(url));
		
		CommandResponse res;
		
		try {
			HttpURLConnection http = makeHttpConnection(url);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);
			
			res = new CommandResponse(http.getResponseCode());
			if(res.isHttpOK()) { //HTTPアドレスが正常かチェック
				
			} else {
				String message = getResponseMessage(http.getErrorStream()); // 不正のリクエストの場合，エラーの詳細情報を取得
				if (message.toLowerCase().indexOf("session") >= 0 ) { // session不正ならセッションエラーとする
					res = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
			res = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			res = new CommandResponse(-1);
		}
		
		return res;
	}
	
	/**
	 * Sends every address in mAddEmailAdress in one request; only the status code of a success is
	 * used.
	 */
	private CommandResponse sendAddAlbumShareCommand() {
		String url = "https://cloudstor.pogoplug.com/svc/api/json/";
		url += "addAlbumShare";	// addAlbumShare
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		
		url += "&albumid=" + mAlbumid;	// &albumid=1000
		url += "&email=" + encodeString(mAddEmailAdress); // &email=email1;email2
		
		Log.v(TAG, "sendAddAlbumShareCommand: url: " + maskToken(url));
		
		CommandResponse res;
		
		try {
			HttpURLConnection http = makeHttpConnection(url);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);
			
			res = new CommandResponse(http.getResponseCode());
			if(res.isHttpOK()) { //HTTPアドレスが正常かチェック
				
			} else {
				String message = getResponseMessage(http.getErrorStream()); // 不正のリクエストの場合，エラーの詳細情報を取得
				if (message.toLowerCase().indexOf("session") >= 0 ) { // session不正ならセッションエラーとする
					res = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
			res = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			res = new CommandResponse(-1);
		}
		
		return res;
	}
	
	/**
	 * Removes a single address. deleteSpace runs again because the raw list kept from
	 * setEmailAdress may still hold spaces.
	 */
	private CommandResponse sendRemoveAlbumShareCommand(String email) {
		
		//https://cloudstor.pogoplug.com/svc/api/json/removeAlbumShare?token=xxxxx&albumid=1000&email=email1
		String url = "https://cloudstor.pogoplug.com/svc/api/json/";
		url += "removeAlbumShare";	// removeAlbumShare
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		
		url += "&albumid=" + mAlbumid;	// &albumid=1000
		url += "&email=" + encodeString(deleteSpace(email)); // &email=email1
		
		Log.d(TAG, "sendRemoveAlbumShareCommand: url: " + maskToken(url));
		
		CommandResponse res;
		
		try {
			HttpURLConnection http = makeHttpConnection(url);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);
			
			res = new CommandResponse(http.getResponseCode());
			if(res.isHttpOK()) { //HTTPアドレスが正常かチェック
				
			} else {
				String message = getResponseMessage(http.getErrorStream()); // 不正のリクエストの場合，エラーの詳細情報を取得
				if (message.toLowerCase().indexOf("session") >= 0 ) { // session不正ならセッションエラーとする
					res = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
			res = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			res = new CommandResponse(-1);
		}
		
		return res;
	}
	
	/**
	 * Lists who an album is shared with and returns the addresses in mExtra. A malformed body
	 * makes parseEmailList throw, which is caught as -1.
	 */
	private CommandResponse sendListAlbumShareCommand(AlbumContentInfo albumInfo) {
		String url = "https://cloudstor.pogoplug.com/svc/api/json/";
		url += "listAlbumShares";
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		
		url += "&albumid=" + albumInfo.mAlbumid;	// &albumid=1000
		
		Log.d(TAG, "sendListAlbumShareCommand: url: " + maskToken(url));
		
		CommandResponse res;
		
		try {
			HttpURLConnection http = makeHttpConnection(url);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);
			
			res = new CommandResponse(http.getResponseCode());
			if(res.isHttpOK()) { //HTTPアドレスが正常かチェック
				String message = getResponseMessage(http.getInputStream());
				
				ArrayList<String> emailList = parseEmailList(message);
				res.mExtra = emailList;
				
			} else {
				String message = getResponseMessage(http.getErrorStream()); // 不正のリクエストの場合，エラーの詳細情報を取得
				if (message.toLowerCase().indexOf("session") >= 0 ) { // session不正ならセッションエラーとする
					res = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
			res = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			res = new CommandResponse(-1);
		}
		
		return res;
	}
	
	
	/**
	 * Reads shares[i].user.email from each entry in order. An empty shares array gives an empty
	 * list, and a missing key throws JSONException to the caller.
	 */
	private ArrayList<String> parseEmailList(String message) throws JSONException {
		Log.d(TAG, "getSharedEmailList() call.");
		Log.d(TAG, "message = " + message);
		
		ArrayList<String> emailList = new ArrayList<String>();
		
		JSONArray shares = new JSONObject(message).getJSONArray("shares");
		
		Log.d(TAG, "shares.length() = " + shares.length());
		for(int cnt = 0; cnt < shares.length(); cnt++) {
			JSONObject user = shares.getJSONObject(cnt).getJSONObject("user");
			emailList.add(user.get("email").toString());
		}
		Log.d(TAG, "emailList.size() = " + emailList.size());
		
		return emailList;
	}

	
	
	/**
	 * Answers from the static cache alone, with no request, passing each album's root file as the
	 * last constructor argument. A root appears once per album, so several albums on one file
	 * repeat it.
	 */
	public CommandResponse getSharedList() {
		Log.d(TAG, "getSharedList() call.");
		
		CommandResponse res = new CommandResponse(200);
		
		ArrayList<PogoplugContentInfo> contentList = new ArrayList<PogoplugContentInfo>();
		
		for(AlbumContentInfo albumInfo : mAlbumList) {
			contentList.add(albumInfo.mRoot);
		}
		
		res = new CommandResponse(
				res.mResponseCode, 
				res.mResponseMessage, 
				null, 
				null, 
				contentList);
		
		return res;
	}
	
	/**
	 * Matches cached albums by file id only and fetches the address list of the one with the most
	 * sharees. Starting at 0 skips albums without sharees; if none qualifies, the pre-built empty
	 * list is returned. Each higher count sends a new request, so counts 1 then 3 send two
	 * requests and keep the second result.
	 */
	public ArrayList<String> getShareEmail(PogoplugContentInfo content) {
		CommandResponse res = new CommandResponse(200, null, null, null, new ArrayList<String>());
		
		int nsharees = 0;
		
		for(AlbumContentInfo albumInfo : mAlbumList) {
			if(albumInfo.mRoot.getFileId().equals(content.getFileId())) {
				if(albumInfo.mSharees > nsharees) {
					res = sendListAlbumShareCommand(albumInfo);	//共有先が多いものの emailList を保存する
					nsharees = albumInfo.mSharees;
				}
			}
		}
		
		
		return (ArrayList<String>)res.mExtra;
	}

}
