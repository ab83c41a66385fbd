/*
 * Shares one Pogoplug file by e-mail through album calls on the cloudstor JSON API. execute first
 * checks the file with a get-file command, then looks for an album rooted at that file in the
 * cached album list. When none is found it creates an album and adds the file to it. It then
 * removes and adds sharee addresses and finally reloads the owner's albums. The album cache is a
 * static list shared by every instance and replaced only by sendListOwnerAlbumsCommand, so that
 * call must have run earlier for an existing album to be reused. Every request maps failures the
 * same way: 0 session error, -1 other error, -2 socket error, -3 file not found.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.AlbumContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugShareCommand extends PogoplugCommand {

	private final String TAG = "PogoplugShareCommand";

	/**
	 * Cache of the owner's albums, static so it outlives each command object; empty until the
	 * first successful listing, and read by execute, getSharedList and getShareEmail.
	 */
	private static ArrayList<AlbumContentInfo> mAlbumList = new ArrayList<AlbumContentInfo>();
	PogoplugContentInfo mSharedContent;
	/**
	 * Set by setEmailAdress as all addresses joined with ';' and with spaces removed; an empty
	 * string means there is nothing to add or remove.
	 */
	private String mAddEmailAdress;
	private String mRemoveEmailAdress;
	/**
	 * Album that the share calls act on; execute sets it from either the newly created album or
	 * the matched one.
	 */
	private String mAlbumid;
	/**
	 * Raw removal list, kept so each address can be removed by its own request.
	 */
	private ArrayList<String> mRemoveList;
	private PogoplugProtocol mProtocol;

	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	public void setSharedContent(PogoplugContentInfo content) {
		mSharedContent = content;
	}

	public void setEmailAdress(ArrayList<String> addEmails,
			ArrayList<String> removeEmails) {
		mAddEmailAdress = deleteSpace(mergeEmails(addEmails));
		mRemoveEmailAdress = deleteSpace(mergeEmails(removeEmails));
		mRemoveList = removeEmails;

	}

	private String mergeEmails(ArrayList<String> emailList) {
		String eMails = "";
		for (String email : emailList) {
			eMails += email + ";";
		}
		return eMails;
	}

	/**
	 * Splitting on single spaces and concatenating the pieces drops every space; runs of spaces
	 * only produce empty pieces, so they vanish too.
	 */
	private String deleteSpace(String text) {
		String emailAdress = "";
		String[] emails = text.split(" ");
		for (String email : emails) {
			emailAdress += email;
		}
		return emailAdress;
	}

	// ログ出力用にURL中のトークンを伏せる
	private String maskToken(String url) {
		// A null or empty token returns the URL unchanged; replacing an empty string would put the
		// mask between every character.
		String token = mProtocol.getToken();
		if (token == null || token.length() == 0) {
			return url;
		}
		return url.replace(token, "****");
	}

	@Override
	public CommandResponse execute() {
		Log.d(TAG, "share execute.");

		//get sharecontent
		PogoplugGetFileCommand command = new PogoplugGetFileCommand();
		command.setProtocol(mProtocol);
		command.setParameter(mSharedContent.getDeviceId(),
				mSharedContent.getServiceId(), mSharedContent.getFileId());
		// The file must still be readable on the server; any non-OK status ends the share before
		// any album is touched.
		CommandResponse response = command.execute();

		if (!response.isHttpOK()) {
			Log.d(TAG, "execute fail on getFile");
			return response;
		}

		// Matching relies on the cached list, so with an empty cache a new album is always
		// created.
		ArrayList<AlbumContentInfo> albumList = mAlbumList;
		AlbumContentInfo sharedAlbum = checkAlreadyShared(mSharedContent,
				albumList);

		if (sharedAlbum == null) {
			// 存在しない場合はアルバムを新規に作成
			Log.v(TAG, "execute: Creat new album.");
			response = sendCreateAlbumCommand();
			if (!response.isHttpOK()) {
				Log.d(TAG, "execute fail on sendCreateAlbumCommand");
				return response;
			}
			// sendCreateAlbumCommand puts the new album id in mExtra, and sendAddAlbumFileCommand
			// reads it from mAlbumid, so this assignment must come first.
			mAlbumid = (String) response.mExtra;

			// 新規作成したアルバムへコンテンツを追加する
			response = sendAddAlbumFileCommand();
			if (!response.isHttpOK()) {
				Log.d(TAG, "execute fail on sendAddAlbumFileCommand");
				return response;
			}
		} else {
			Log.v(TAG, "execute: Album is already created.");
			// 作成済みのアルバムIDを取得しておく
			mAlbumid = sharedAlbum.mAlbumid;
		}

		//emailの削除
		CommandResponse shareResponse = null;
		// Removals run before additions, so an address given in both lists is added back last; the
		// album listing that follows runs even when one of these steps fails.
		if (!mRemoveEmailAdress.equals("")) {
			// One failed removal does not stop the rest; the first failure is kept.
			for (String email : mRemoveList) {
				CommandResponse removeResponse = sendRemoveAlbumShareCommand(email);
				if (!removeResponse.isHttpOK() && shareResponse == null) {
					shareResponse = removeResponse;
				}
			}
		}

		//emailの追加
		if (!mAddEmailAdress.equals("")) {
			// All addresses go in one request as the joined string, unlike removals, which go one
			// at a time.
			CommandResponse addResponse = sendAddAlbumShareCommand();
			if (!addResponse.isHttpOK() && shareResponse == null) {
				shareResponse = addResponse;
			}
		}

		//共有リストの再取得
		response = sendListOwnerAlbumsCommand();

		// The caller sees the listing status unless an add or removal failed.
		return shareResponse != null ? shareResponse : response;
	}

	/**
	 * アルバムリストと共有リスト,emailリストの再取得
	 */
	public CommandResponse sendListOwnerAlbumsCommand() {
		CommandResponse response;

		String url = "https://cloudstor.pogoplug.com/svc/api/json/listOwnerAlbums";
		// The token goes in as a query parameter under the key name the protocol supplies; every
		// request in this class builds its URL the same way.
		url = url + "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();

		Log.v(TAG, "sendListOwnerAlbumsCommand: url: " + maskToken(url));

		try {
			Log.d(TAG, "start ListOwnerAlbumsCommand.");
			// コネクション接続
			HttpURLConnection http = makeHttpConnection(url);
			// GET /someresource HTTP/1.1でリクエスト送信
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);

			// レスポンスデータ受信準備
			response = new CommandResponse(http.getResponseCode());
			if (response.isHttpOK()) {
				// 処理OK
				String message = getResponseMessage(http.getInputStream());
				ArrayList<AlbumContentInfo> albumList = AlbumContentInfo
						.parseAlbumList(message);
				// This is the only place the static cache changes; on any failure the old list
				// stays.
				mAlbumList = albumList;
				response.mExtra = albumList;
			} else {
				// エラーレスポンスデータ受信
				String message = getResponseMessage(http.getErrorStream());
				// An error body that mentions "session", in any letter case, becomes code 0; other
				// error statuses keep their HTTP code.
				if (message.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
			Log.d(TAG, "finish ListOwnerAlbumsCommand.");
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}

		return response;
	}

	private AlbumContentInfo checkAlreadyShared(PogoplugContentInfo content,
			ArrayList<AlbumContentInfo> albumList) {

		AlbumContentInfo result = null;
		// Starting at -1 lets an album with zero sharees still match. Among several matches the
		// one with the most sharees wins, and ties keep the earlier one: counts 2, 5, 5 pick the
		// first 5.
		int nsharees = -1;

		for (AlbumContentInfo album : albumList) {
			// The match is decided by isSameContentWith on the album's root content.
			if (content.isSameContentWith(album.mRoot)) {
				// 該当アルバムが複数ある場合はシェアー数の多いものを採用する
				if (album.mSharees > nsharees) {
					result = album;
					nsharees = album.mSharees;
				}
			}
		}
		return result;
	}

	/**
	 * アルバム作成コマンド
	 */
	private CommandResponse sendCreateAlbumCommand() {
		CommandResponse response;

		String url = "https://cloudstor.pogoplug.com/svc/api/json/createAlbum";
		url = url + "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		// The album is named after the shared file.
		url = url + "&name=" + encodeString(mSharedContent.getName());

		Log.v(TAG, "sendCreateAlbumCommand: url: " + maskToken(url));

		try {
			// コネクション接続
			HttpURLConnection http = makeHttpConnection(url);
			// GET /someresource HTTP/1.1でリクエスト送信
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);

			// レスポンスデータ受信準備
			response = new CommandResponse(http.getResponseCode());
			if (response.isHttpOK()) {
				// 処理OK
				String message = getResponseMessage(http.getInputStream());
				JSONObject rootObject = new JSONObject(message);
				// Expects {"album":{"albumid":...}}; a body without these keys throws
				// JSONException and ends up as code -1.
				JSONObject album = rootObject.getJSONObject("album");
				response.mExtra = album.getString("albumid");
			} else {
				// エラーレスポンスデータ受信
				String message = getResponseMessage(http.getErrorStream());
				if (message.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}

		return response; // 作成したアルバムのIDが返る
	}

	/**
	 * アルバムにコンテンツ追加コマンド
	 */
	private CommandResponse sendAddAlbumFileCommand() {
		CommandResponse response;

		String url = "https://cloudstor.pogoplug.com/svc/api/json/addAlbumFile";
		url = url + "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		// Only the name goes through encodeString; the other content fields are appended as they
		// are.
		url = url + "&name=" + encodeString(mSharedContent.getName());
		url = url + "&albumid=" + mAlbumid;
		url = url + "&deviceid=" + mSharedContent.getDeviceId();
		url = url + "&serviceid=" + mSharedContent.getServiceId();
		url = url + "&fileid=" + mSharedContent.getFileId();
		url = url + "&type=" + mSharedContent.getType();
		url = url + "&fsize=" + mSharedContent.getSize();
		url = url + "&mime=" + mSharedContent.getMimeType();
		url = url + "&mtime=" + mSharedContent.getMtime();
		url = url + "&thumbnail=" + mSharedContent.getThumbnailId();
		url = url + "&preview=" + mSharedContent.getPreviewId();

		Log.v(TAG, "sendAddAlbumFileCommand: url: " + maskToken(url));

		try {
			// コネクション接続
			HttpURLConnection http = makeHttpConnection(url);
			// GET /someresource HTTP/1.1でリクエスト送信
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);

			// レスポンスデータ受信準備
			response = new CommandResponse(http.getResponseCode());
			// Success needs no body here; only the status matters.
			if (response.isHttpOK()) {
				// 処理OK
			} else {
				// エラーレスポンスデータ受信
				String message = getResponseMessage(http.getErrorStream());
				if (message.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}

		return response;
	}

	/**
	 * アルバムの共有設定追加
	 */
	private CommandResponse sendAddAlbumShareCommand() {
		CommandResponse response;

		String url = "https://cloudstor.pogoplug.com/svc/api/json/addAlbumShare";
		url = url + "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		url = url + "&albumid=" + mAlbumid;
		url = url + "&email=" + encodeString(mAddEmailAdress);

		Log.v(TAG, "sendAddAlbumShareCommand: url: " + maskToken(url));

		try {
			// コネクション接続
			HttpURLConnection http = makeHttpConnection(url);
			// GET /someresource HTTP/1.1でリクエスト送信
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);

			// レスポンスデータ受信準備
			response = new CommandResponse(http.getResponseCode());
			if (response.isHttpOK()) {
				// 処理OK
			} else {
				// エラーレスポンスデータ受信
				String message = getResponseMessage(http.getErrorStream());
				if (message.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}

		return response;
	}

	/**
	 * アルバムの共有設定削除
	 */
	private CommandResponse sendRemoveAlbumShareCommand(String email) {
		CommandResponse response;

		String url = "https://cloudstor.pogoplug.com/svc/api/json/removeAlbumShare";
		url = url + "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		url = url + "&albumid=" + mAlbumid;
		// Spaces are stripped per address here because mRemoveList holds the addresses as the
		// caller gave them.
		url = url + "&email=" + encodeString(deleteSpace(email));

		Log.d(TAG, "sendRemoveAlbumShareCommand: url: " + maskToken(url));

		try {
			// コネクション接続
			HttpURLConnection http = makeHttpConnection(url);
			// GET /someresource HTTP/1.1でリクエスト送信
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);

			// レスポンスデータ受信準備
			response = new CommandResponse(http.getResponseCode());
			if (response.isHttpOK()) {
				// 処理OK
			} else {
				// エラーレスポンスデータ受信
				String message = getResponseMessage(http.getErrorStream());
				if (message.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}

		return response;
	}

	/**
	 * アルバムの共有設定リスト取得
	 */
	private CommandResponse sendListAlbumShareCommand(AlbumContentInfo albumInfo) {
		CommandResponse response;
		String url = "https://cloudstor.pogoplug.com/svc/api/json/listAlbumShares";
		url = url + "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		// Uses the given album's id rather than mAlbumid, so it does not depend on execute having
		// run.
		url = url + "&albumid=" + albumInfo.mAlbumid;

		Log.d(TAG, "sendListAlbumShareCommand: url: " + maskToken(url));

		try {
			// コネクション接続
			HttpURLConnection http = makeHttpConnection(url);
			// GET /someresource HTTP/1.1でリクエスト送信
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);

			// レスポンスデータ受信準備
			response = new CommandResponse(http.getResponseCode());
			if (response.isHttpOK()) {
				// 処理OK
				String message = getResponseMessage(http.getInputStream());
				// A parse failure throws out of parseEmailList and is caught below as code -1.
				ArrayList<String> result = parseEmailList(message);
				response.mExtra = result;
			} else {
				// エラーレスポンスデータ受信
				String message = getResponseMessage(http.getErrorStream());
				if (message.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}

		return response;
	}

	/**
	 * Expects {"shares":[{"user":{"email":...}}]} and keeps the array order; an empty shares array
	 * gives an empty list.
	 */
	private ArrayList<String> parseEmailList(String message)
			throws JSONException {
		Log.d(TAG, "getSharedEmailList() call.");
		Log.d(TAG, "message = " + message);

		ArrayList<String> emailList = new ArrayList<String>();

		JSONObject rootObject = new JSONObject(message);
		JSONArray shares = rootObject.getJSONArray("shares");

		Log.d(TAG, "shares.length() = " + shares.length());

		for (int cnt = 0; cnt < shares.length(); cnt++) {
			JSONObject share = shares.getJSONObject(cnt);
			emailList.add(share.getJSONObject("user").get("email").toString());
		}

		Log.d(TAG, "emailList.size() = " + emailList.size());
		return emailList;
	}

	/**
	 * Makes no request. It builds a code-200 response whose extra is the root content of each
	 * cached album, in cache order, so it reflects the last successful listing.
	 */
	public CommandResponse getSharedList() {
		Log.d(TAG, "getSharedList() call.");
		CommandResponse response = new CommandResponse(200);

		ArrayList<PogoplugContentInfo> contentList = new ArrayList<PogoplugContentInfo>();
		for (AlbumContentInfo albumInfo : mAlbumList) {
			contentList.add(albumInfo.mRoot);
		}

		return new CommandResponse(response.mResponseCode,
				response.mResponseMessage, null, null, contentList);
	}

	/**
	 * Matches albums by file id only and queries the server for each match whose sharee count
	 * beats the best so far, keeping the last response. The count starts at 0, so albums with no
	 * sharees are never queried and the default empty list is returned. With counts 1 then 3, two
	 * requests run and the second result is returned.
	 */
	public ArrayList<String> getShareEmail(PogoplugContentInfo content) {
		CommandResponse response = new CommandResponse(200, null, null, null,
				new ArrayList<String>());

		int nsharees = 0;
		for (AlbumContentInfo albumInfo : mAlbumList) {
			if (albumInfo.mRoot.getFileId().equals(content.getFileId())) {
				// 該当アルバムが複数ある場合はシェアー数の多いものを採用する
				if (albumInfo.mSharees > nsharees) {
					response = sendListAlbumShareCommand(albumInfo);
					nsharees = albumInfo.mSharees;
				}
			}
		}

		return (ArrayList<String>) response.mExtra;
	}

}
