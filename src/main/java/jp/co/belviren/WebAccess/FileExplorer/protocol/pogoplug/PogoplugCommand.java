/*
 * Base for the cloud storage commands in this package. It builds HttpURLConnection objects that
 * use the command timeout, and it re-runs execute() while the response code calls for a retry. It
 * also hides the access token in URLs before they are logged. The commands build their request
 * URLs from STRUCTURED_API_URL or DATA_STREAM_API_URL and implement execute().
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.belviren.WebAccess.FileExplorer.protocol.AbstractCommand;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;

abstract public class PogoplugCommand extends AbstractCommand
{
    private static final String TAG = "PogoplugCommand";
    public static final String API_URL = "https://cloudstor.pogoplug.com";
    public static final String STRUCTURED_API_URL = API_URL + "/svc/api/json/";
    public static final String DATA_STREAM_API_URL = API_URL + "/svc/files/";

    @Override
    public HttpURLConnection makeHttpConnection(String strUrl) throws PogoplugProtocolException
    {
        HttpURLConnection http = null;
        ProtocolLogUtils.v(TAG, "make URL");
        URL url;
        try
        {
            url = new URL(strUrl);
        }
        catch (MalformedURLException e)
        {
            // Bad URLs and failures while opening are both rethrown as PogoplugProtocolException,
            // so callers handle a single type.
            throw new PogoplugProtocolException(e);
        }

        ProtocolLogUtils.v(TAG,"connection open");
        try
        {
            // openConnection does not connect yet; callers set the method and headers before
            // reading the response code.
            http = (HttpURLConnection)url.openConnection();
            // mTimeout applies both to connecting and to each read.
            http.setConnectTimeout(mTimeout);
            http.setReadTimeout(mTimeout);
        }
        catch(Exception e)
        {
            throw new PogoplugProtocolException(e);
        }

        return http;
    }
    
    protected CommandResponse executeWithRetry(int initRetryCount)
    {
        CommandResponse res = sendCommandWithRetry(initRetryCount, 0);
        return res;
    }

    // リトライのチェックをしてコマンドを送信する
    protected CommandResponse sendCommandWithRetry(int retryCount, int resCodeOfException)
    {
        CommandResponse res = null;
        if (checkRetry(retryCount))
        {
            res = new CommandResponse(resCodeOfException);
        }
        else
        {
            res = execute();
            if (isRetrySendCommand(res.mResponseCode))
            {
                ProtocolLogUtils.d(TAG, "リトライを実施：" + (++retryCount));
                res = sendCommandWithRetry(retryCount, res.mResponseCode);
            }
        }
        return res;
    }

    // ログ出力前にURL中のトークンを伏せる
    protected String maskToken(String url, String token)
    {
        // An empty token returns the url as is, because replace with an empty target would insert
        // *** between every character.
        if (url == null || token == null || token.length() == 0)
        {
            return url;
        }
        // Replaces every occurrence, e.g. ?key=abc&x=1 with token abc becomes ?key=***&x=1.
        return url.replace(token, "***");
    }
}
