/*
 * Base class for commands against the storage service's HTTP API. It holds the base URLs, opens
 * HttpURLConnections with timeouts set, retries a subclass's execute, and masks the session token
 * in logged URLs. Subclasses append their path and parameters to one of the URL constants and open
 * it through makeHttpConnection. executeWithRetry drives execute repeatedly until checkRetry says
 * to stop.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.AbstractCommand;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;

public abstract class PogoplugCommand extends AbstractCommand {
    private static final String TAG = "PogoplugCommand";

    public static final String API_URL            = "https://cloudstor.pogoplug.com";
    public static final String DATA_STREAM_API_URL = API_URL + "/svc/files/";
    public static final String STRUCTURED_API_URL = API_URL + "/svc/api/json/";

    public PogoplugCommand() {
    }

    @Override
    public HttpURLConnection makeHttpConnection(String stringUrl)  throws PogoplugProtocolException {
        ProtocolLogUtils.v(TAG, "make URL");
        URL url;
        try {
            url = new URL(stringUrl);
        } catch (MalformedURLException e) {
            throw new PogoplugProtocolException(e);
        }
        ProtocolLogUtils.v(TAG, "connection open");
        // A malformed URL and a failure to open are both rethrown wrapped in the protocol
        // exception. The one mTimeout value applies to both connecting and reading.
        try {
            HttpURLConnection http = (HttpURLConnection)url.openConnection();
            http.setConnectTimeout(mTimeout);
            http.setReadTimeout(mTimeout);
            return http;
        } catch (Exception e) {
            throw new PogoplugProtocolException(e);
        }
    }

    protected CommandResponse executeWithRetry(int initRetryCount) {
        CommandResponse res = sendCommandWithRetry(initRetryCount, 0);
        return res;
    }

    /**
     * Recurses once per attempt. execute runs with null cookies, and if isRetrySendCommand accepts
     * the code, the call repeats with the count plus one and that code. When
     * checkRetry(retryCount) is true, nothing is sent and the response carries resCodeOfException,
     * which is the previous attempt's code, or 0 on the first call from executeWithRetry.
     */
    protected CommandResponse sendCommandWithRetry(int retryCount, int resCodeOfException) {
        CommandResponse res;

        if (checkRetry(retryCount)) {
            res = new CommandResponse(resCodeOfException);
        }else{
            res = execute(null);
            if(isRetrySendCommand(res.mResponseCode)){
          	  int nextRetryCount = retryCount + 1;
              ProtocolLogUtils.d(TAG,  "リトライを実施：" + nextRetryCount);
          	  res = sendCommandWithRetry(nextRetryCount, res.mResponseCode);
            }
        }
        return res;
    }

    // ログ出力用にURL中のトークンを伏せる
    protected String maskToken(String url, String token) {
        // An empty token is skipped because String.replace with "" would insert the mask between
        // every character. Example: "...?key=abc123&x" becomes "...?key=****&x".
        if (url == null || token == null || token.length() == 0) {
            return url;
        }
        return url.replace(token, "****");
    }
}
