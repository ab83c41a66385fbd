/*
 * Result of one command. Its code is either an HTTP status or one of AbstractCommand's negative
 * error codes, and it may carry a message, a redirect URL, session data and an untyped extra
 * payload.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

import android.graphics.drawable.Drawable;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;

import java.net.HttpURLConnection;

public class CommandResponse {

    public final String mSessionData;
    public final String mRedirectUrl;
    /**
     * Left non-final so the code can be changed after construction, unlike the message, redirect
     * and session fields.
     */
    public int mResponseCode;
    public final String mResponseMessage;
    public Object mExtra;

    public CommandResponse(int responseCode) {
        this(responseCode, null, null, null, null);
    }

    public CommandResponse(int responseCode, String responseMessage, String redirectUrl,
            String sessionData, Object extra) {
        mResponseCode = responseCode;
        mResponseMessage = responseMessage;
        mRedirectUrl = redirectUrl;
        mSessionData = sessionData;
        mExtra = extra;
    }

    public boolean isNotFound() {
        return mResponseCode == HttpURLConnection.HTTP_NOT_FOUND;
    }

    public boolean isHttpOK() {
        return mResponseCode == HttpURLConnection.HTTP_OK;
    }

    public boolean isError() {
        // Only negative codes count as errors; HTTP failure statuses such as 404, and
        // SESSION_ERROR (0), return false.
        return mResponseCode < 0 ? true : false;
    }


    /**
     * The caller must know the payload type; a mismatched extra throws ClassCastException, and a
     * null extra returns null.
     */
    public ContentInfo getExtraAsContentInfo() {
        return (ContentInfo) mExtra;
    }

    public ContentListInfo getExtraAsContentListInfo() {
        return (ContentListInfo) mExtra;
    }

    public Drawable getExtraAsDrawable() {
        return (Drawable) mExtra;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        // Never null: a missing message comes back as an empty string.
        return (mResponseMessage == null) ? "" : mResponseMessage;
    }
}
