package jp.co.belviren.WebAccess.Storage.protocol;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.net.HttpURLConnection;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;

/**
 * レスポンス情報を格納するクラス。</br>
 */
public class CommandResponse {
    
    public int mResponseCode;
    
    public final String mResponseMessage;
    public final String mRedirectUrl;
    public final String mSessionData;
    public Object mExtra;
    public Context mContext;
    
    /**
     * コンストラクタ。
     * @param responseCode レスポンスコード
     */
    public CommandResponse(int responseCode) {
        this(responseCode, null, null, null, null);
    }
    
    /**
     * コンストラクタ。
     * @param responseCode レスポンスコード
     * @param responseMessage レスポンスメッセージ
     * @param redirectUrl  リダイレクトURL
     * @param sessionData セッションデータ
     * @param extra HTTPレスポンスのextra
     */
    public CommandResponse(int responseCode, String responseMessage, String redirectUrl, String sessionData, Object extra) {
        this.mResponseCode = responseCode;
        this.mResponseMessage = responseMessage;
        this.mRedirectUrl = redirectUrl;
        this.mSessionData = sessionData;
        this.mExtra = extra;
    }
    
    /**
     * コンストラクタ。
     * @param responseCode レスポンスコード
     * @param responseMessage レスポンスメッセージ
     * @param redirectUrl  リダイレクトURL
     * @param sessionData セッションデータ
     * @param extra HTTPレスポンスのextra
     * @param context コンテキスト
     * @param readyToken 未使用
     */
    public CommandResponse(int responseCode, String responseMessage, String redirectUrl, String sessionData, Object extra, Context context, String readyToken) {
        this.mResponseCode = responseCode;
        this.mResponseMessage = responseMessage;
        this.mRedirectUrl = redirectUrl;
        this.mSessionData = sessionData;
        this.mExtra = extra;
        this.mContext = context;
    }
    
    /**
     * NotFoundエラーかチェック
     *
     * @return true:NotFoundエラーの場合
     */
    public boolean isNotFound() {
        return mResponseCode == HttpURLConnection.HTTP_NOT_FOUND;
    }

    /**
     * HTTP通信が正常か判定
     *
     * @return true:正常時
     */
    public boolean isHttpOK() {
        return mResponseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * エラーステータスかチェック
     *
     * @return true:エラー時
     */
    public boolean isError() {
        return mResponseCode < 0;
    }

    /**
     * extraをContentInfoとして取得
     */
    public ContentInfo getExtraAsContentInfo() {
        return (ContentInfo)mExtra;
    }

    /**
     * extraをContentListInfoとして取得
     */
    public ContentListInfo getExtraAsContentListInfo() {
        return (ContentListInfo)mExtra;
    }
    
    /**
     * extraをDrawableとして取得
     */
    public Drawable getExtraAsDrawable() {
        return (Drawable)mExtra;
    }

    /**
     * HTTPレスポンスコード取得
     *
     * @return HTTPレスポンスコード
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * レスポンスメッセージ
     *
     * @return レスポンスメッセージ
     */
    public String getResponseMessage() {
        return mResponseMessage != null ? mResponseMessage : "";
    }
}
