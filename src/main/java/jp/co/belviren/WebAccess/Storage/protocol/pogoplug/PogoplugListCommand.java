/*
 * Lists the children of a remote folder through the listFiles endpoint and returns the parsed
 * entries in a CommandResponse. A caller sets the protocol, then calls either setDirectory for one
 * device/service pair or setCategory for a folder spread over several pairs, and may set a page
 * offset before calling execute. For a category, execute rewrites mDeviceId and mServiceId for
 * each pair and calls sendCommand again, joining the entries and summing the counts; otherwise it
 * sends one request. sendCommand builds its URL from the current field values, so those fields are
 * state shared by every call.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;
import android.util.Pair;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugListCommand extends PogoplugCommand {
	private final String TAG = "PogoplugListCommand";

	/**
	 * A protocol instance for access request
	 */
	private PogoplugProtocol mProtocol;
	/**
	 * The empty defaults go into the URL as empty parameters if setDirectory is never called.
	 */
	private String mFileId = "", mServiceId = "", mDeviceId = "";
	private int mPage = 0;
	/**
	 * Nothing in this class sets this back to false, so after setCategory every later execute
	 * merges over mServiceIdDeviceId.
	 */
	private boolean isCategory = false;
	/**
	 * Each pair holds the device id in first and the service id in second, as the loop in execute
	 * reads them.
	 */
	private ArrayList<Pair<String, String>> mServiceIdDeviceId = new ArrayList<Pair<String, String>>();

	/**
	 * Set {@link #mProtocol}
	 * 
	 * @param protocol
	 *            A protocol instance to request
	 */
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	public void setDirectory(ContentInfo directory) {
		// Throws ClassCastException if the argument is not a PogoplugContentInfo.
		PogoplugContentInfo dir = (PogoplugContentInfo) directory;
		mFileId = dir.getFileId();
		mServiceId = dir.getServiceId();
		mDeviceId = dir.getDeviceId();
	}

	public void setCategory(ContentInfo directory) {
		PogoplugContentInfo category = (PogoplugContentInfo) directory;
		isCategory = true;
		mFileId = category.getFileId();
		mServiceIdDeviceId = category.getExclusiveInfo().deviceServiceId;
	}

	public void setPageOffset(int page) {
		mPage = page;
	}

	private String createRequestURL() {
		String url = "https://cloudstor.pogoplug.com/svc/api/json/listFiles";
		// The token parameter name comes from the protocol, so the URL uses whatever key the
		// protocol reports.
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		url += "&deviceid=" + mDeviceId;
		url += "&serviceid=" + mServiceId;
		url += "&parentid=" + mFileId;
		// maxcount is 2147483647, which asks the server for the whole folder in one page.
		url += "&maxcount=" + Integer.MAX_VALUE;
		url += "&pageoffset=" + mPage;
		return url;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		CommandResponse res;

		if (isCategory) {
			ArrayList<ContentInfo> contentList = new ArrayList<ContentInfo>();
			int totalCount = 0;
			boolean isAllFailed = true;
			boolean commandSended = false;

			// Request every device/service pair of the category and merge the results
			for (Pair<String, String> pair : mServiceIdDeviceId) {
				mDeviceId = pair.first;
				mServiceId = pair.second;

				res = sendCommand();
				commandSended = true;

				if (res.isHttpOK()) {
					contentList.addAll(res.getExtraAsContentListInfo().contentList);
					totalCount += res.getExtraAsContentListInfo().totalcount;
					isAllFailed = false;
				}
			}

			// With an empty pair list no request is sent and commandSended stays false, so an
			// empty 200 list is returned. The result is -1 only when at least one request ran and
			// none of them succeeded.
			if (commandSended && isAllFailed) {
				Log.e(TAG, "execute: list command all failed.");
				res = new CommandResponse(-1);
			} else {
				int maxCount = Integer.MAX_VALUE;
				int totalPage;

				if (maxCount < 1) {
					totalPage = 0;
				} else {
					// Example: 150 entries give 150 / 2147483647 = 0, so totalPage is 0 for any
					// total below Integer.MAX_VALUE.
					totalPage = totalCount / maxCount;
				}
				res = new CommandResponse(200);
				res.mExtra = new ContentListInfo(contentList, mPage, totalPage, totalCount);
			}
		} else {
			res = sendCommand();
		}

		return res;
	}

	private CommandResponse sendCommand() {
		CommandResponse response;

		String url = createRequestURL();
		Log.v(TAG, "sendCommand: request list.");

		try {
			HttpURLConnection http = this.makeHttpConnection(url);

			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);

			response = new CommandResponse(http.getResponseCode());

			if (response.isHttpOK()) {
				String m = getResponseMessage(http.getInputStream());

				// Shared and owned accounts use different JSON parsers; both tag each entry with
				// the current service and device ids.
				if (mProtocol.isSharedPogoplug()) {
					response.mExtra = PogoplugContentInfo.parseShareContentInfo(m, mServiceId, mDeviceId);
				} else {
					response.mExtra = PogoplugContentInfo.parseContentList(m, mServiceId, mDeviceId);
				}
			} else {
				String m = getResponseMessage(http.getErrorStream());
				// A failed reply whose error body contains "session" becomes code 0; any other
				// failure keeps its HTTP status code.
				if (m.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketTimeoutException e) {
			// Each kind of exception maps to its own code: timeout -10, socket error -2, missing
			// resource -3, anything else -1.
			e.printStackTrace();
			response = new CommandResponse(-10);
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
}
