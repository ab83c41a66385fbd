/*
 * Logs in with a URL-encoded user/password form POST. On HTTP 200 it stores the set-cookie header
 * in the shared cookie that later commands send, parses the body through parseHead(), and builds a
 * LoginResult from its data.ext_config object. Any other status, or an exception, yields a
 * LoginResult that carries only a code. Once the connection is opened, it is disconnected in the
 * finally block.
 */
package nas.protocol;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import w3.NasHttpClients;

public final class LoginRequest extends NasCommand
{
    private static final String LOG_TAG = "NasProtocolLogin";

    public String username;
    public String password;

    /**
     * Holds the login status and one empty FileEntry per extension entry the server fully
     * described. entries.size() is therefore 0, 1 or 2, counting how many of ".txt" and ".jpg"
     * passed the check.
     */
    public final class LoginResult
    {
        public final ArrayList<FileEntry> entries = new ArrayList<>();
        public int code;

        /**
         * Used for non-200 statuses and for negative failure codes; entries stays empty.
         */
        public LoginResult(int error)
        {
            this.code = error;
        }

        public LoginResult(int status, JSONObject json) throws JSONException
        {
            code = status;

            // If "data" or "ext_config" is missing, a JSONException leaves the constructor, and
            // execute() turns it into -1.
            JSONObject data = json.getJSONObject("data");

            JSONObject file_config = data.getJSONObject("ext_config");

            try
            {
                // Each listed key is read only to check that it exists as a string, and the values
                // are discarded. Any missing key jumps to the catch, so no ".txt" entry is added.
                JSONObject file_text = file_config.getJSONObject(".txt");
                final FileEntry file1 = new FileEntry();
                file_text.getString("description");
                file_text.getString("mime_type");
                file_text.getString("icon_S");
                file_text.getString("icon_M");
                file_text.getString("icon_L");
                file_text.getString("icon_LL");
                file_text.getString("open");
                entries.add(file1);
            }
            catch (JSONException e)
            {
                Log.i(LOG_TAG, "Response data dosen't include \".txt\"");
            }

            try
            {
                // The same check is done for ".jpg". A failure here does not undo the ".txt"
                // entry.
                JSONObject file_jpg = file_config.getJSONObject(".jpg");
                final FileEntry file2 = new FileEntry();
                file_jpg.getString("description");
                file_jpg.getString("mime_type");
                file_jpg.getString("icon_S");
                file_jpg.getString("icon_M");
                file_jpg.getString("icon_L");
                file_jpg.getString("icon_LL");
                file_jpg.getString("open");
                entries.add(file2);
            }
            catch (JSONException e)
            {
                Log.i(LOG_TAG, "Response data dosen't include \".jpg\"");
            }
        }

        public final class FileEntry
        {
        }
    }

    @Deprecated
    public LoginRequest()
    {
        this.rootPath = "/login";
        this.username = "";
        this.password = "";
    }

    public final LoginRequest.LoginResult execute()
    {
        String strRpc = (this.rootPath == null ? "/rpc" : "/rpc" + this.rootPath);

        Log.v(LOG_TAG, strRpc);

        String strData = "";
        try
        {
            // URLEncoder makes the values ASCII-only, so "a b&c" becomes "a+b%26c" and
            // strData.length() below equals the byte count sent. If encoding fails, strData stays
            // "" and an empty form is posted.
            String strUserName = URLEncoder.encode(this.username, "UTF-8");
            String strPassword = URLEncoder.encode(this.password, "UTF-8");
            strData = "user=" + strUserName + "&password=" + strPassword;
        }
        catch (UnsupportedEncodingException ex)
        {
            Log.e(LOG_TAG, "UnsupportedEncodingException", ex);
        }

        HttpURLConnection connection = null;
        try
        {
            try
            {
                // A NasWrappedException from openConnection() is rewrapped and rethrown, so it
                // reaches the handlers below.
                connection = this.openConnection(this.buildUrl(strRpc));
            }
            catch (NasWrappedException e)
            {
                throw new NasWrappedException(e);
            }
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The Host header is taken from the same URL that was opened.
            connection.setRequestProperty("Host", new URL(this.buildUrl(strRpc)).getHost());
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(strData.length()));
            connection.setRequestProperty("User-Agent", NasHttpClients.userAgent);

            try (OutputStream out = connection.getOutputStream();
                 OutputStreamWriter outWriter = new OutputStreamWriter(out))
            {
                // Closing the writer flushes its buffer, so the whole form body is written before
                // getResponseCode() sends the request.
                outWriter.write(strData);                    // パラメータ書き込み
                outWriter.close();
                out.close();
            }
            int resultCode = connection.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK)
            {
                // The session cookie goes into the shared cookie field, which ListRequest and the
                // thumbnail commands send with their requests.
                this.cookie = connection.getHeaderField("set-cookie");
                String strResult = "";
                StringBuilder sbResult = new StringBuilder("");
                try (InputStream in = connection.getInputStream();
                     BufferedReader bufReader = new BufferedReader(new InputStreamReader(in)))
                {
                    // 1行ずつテキストを読み込む
                    while ((strResult = bufReader.readLine()) != null)
                    {
                        // Lines are joined without separators, so a body split over several lines
                        // reaches parseHead() as one string.
                        sbResult.append(strResult);
                    }
                    bufReader.close();
                    in.close();
                }
                strResult = sbResult.toString();

                JSONObject jsonObject = this.parseHead(strResult);
                Log.d(LOG_TAG, "json to String = " + jsonObject.toString());
                return (new LoginRequest.LoginResult(resultCode, jsonObject));
            }
            else
            {
                Log.d(LOG_TAG, "login error : code = " + resultCode);
                return (new LoginRequest.LoginResult(resultCode));
            }
        }
        catch (SocketTimeoutException ex)
        {
            // Timeouts and other socket errors both give -2 and remaining I/O errors give -3.
            // Anything else, including JSON errors thrown by LoginResult, gives -1.
            ex.printStackTrace();
            return (new LoginRequest.LoginResult(-2));
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
            return (new LoginRequest.LoginResult(-2));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return (new LoginRequest.LoginResult(-3));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return (new LoginRequest.LoginResult(-1));
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
