/*
 * Logs in to the NAS by posting the URL-encoded user name and password to the RPC login path, then
 * turns the reply into a LoginResult. performLogin builds and sends the request and stores the
 * Set-Cookie header in the connection's name field, which NasCommand.post later sends back as the
 * Cookie header. It then wraps the JSON reply with NasCommand.parseJsonHead and hands it to the
 * LoginResult constructor. No exception escapes performLogin: failures become negative result
 * codes, and a reply other than 200 becomes that HTTP code.
 */
package app.nas;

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

import app.network.AbstractCommand;
import app.network.NasRequest;

public final class LoginCommand extends NasCommand {
    public String username;
    public String password;

    /**
     * Outcome of one login attempt: code holds the HTTP status when the server replied, or -1, -2
     * or -3 for local failures as set in performLogin.
     */
    public final class LoginResult {
        public int code;
        /**
         * Gets one entry for each of the ".txt" and ".jpg" configurations that holds all seven
         * keys, so it ends with zero to two entries.
         */
        public final ArrayList<FileTypeInfo> fileTypes = new ArrayList<>();

        public final class FileTypeInfo {
        }

        public LoginResult(int code) {
            this.code = code;
        }

        /**
         * A missing data or ext_config object throws JSONException out of this constructor, and
         * performLogin's generic catch turns that into code -1.
         */
        public LoginResult(int code, JSONObject json) throws JSONException {
            this.code = code;
            JSONObject extConfig = json.getJSONObject("data").getJSONObject("ext_config");
            try {
                // getString throws when a key is absent, so the entry is added only when all seven
                // keys exist; the values read are not kept.
                JSONObject txtConfig = extConfig.getJSONObject(".txt");
                txtConfig.getString("description");
                txtConfig.getString("mime_type");
                txtConfig.getString("icon_S");
                txtConfig.getString("icon_M");
                txtConfig.getString("icon_L");
                txtConfig.getString("icon_LL");
                txtConfig.getString("open");
                this.fileTypes.add(new FileTypeInfo());
            } catch (JSONException e) {
                Log.i("NasProtocolLogin", "Response data dosen't include \".txt\"");
            }
            try {
                JSONObject jpgConfig = extConfig.getJSONObject(".jpg");
                jpgConfig.getString("description");
                jpgConfig.getString("mime_type");
                jpgConfig.getString("icon_S");
                jpgConfig.getString("icon_M");
                jpgConfig.getString("icon_L");
                jpgConfig.getString("icon_LL");
                jpgConfig.getString("open");
                this.fileTypes.add(new FileTypeInfo());
            } catch (JSONException e) {
                Log.i("NasProtocolLogin", "Response data dosen't include \".jpg\"");
            }
        }
    }

    @Deprecated
    public LoginCommand() {
        this.rpcSuffix = "/login";
        this.username = "";
        this.password = "";
    }

    public final LoginResult performLogin(NasRequest.Connection connection) {
        String suffixedPath = "/rpc" + this.rpcSuffix;
        String body = "";
        // A null suffix falls back to the bare "/rpc"; the concatenation above would otherwise
        // have produced "/rpcnull".
        String rpcPath = this.rpcSuffix == null ? "/rpc" : suffixedPath;
        Log.v("NasProtocolLogin", rpcPath);
        try {
            // URLEncoder turns spaces into + and escapes reserved characters, e.g. user "a b" and
            // password "p&q" give user=a+b&password=p%26q. If encoding fails, body stays empty and
            // an empty form is posted.
            body = "user=" + URLEncoder.encode(this.username, "UTF-8") + "&password=" + URLEncoder.encode(this.password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("NasProtocolLogin", "UnsupportedEncodingException", e);
        }
        HttpURLConnection postConnection = null;
        try {
            try {
                postConnection = AbstractCommand.openConnection(buildUrl(connection, rpcPath));
            } catch (NasException e) {
                // Rewrapped so that the generic catch below handles it and the result ends as code
                // -1.
                throw new NasException(e);
            }
            postConnection.setDoOutput(true);
            postConnection.setRequestMethod("POST");
            postConnection.setRequestProperty("Host", new URL(buildUrl(connection, rpcPath)).getHost());
            postConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The encoded body is plain ASCII, so its character count equals the number of bytes
            // written.
            postConnection.setRequestProperty("Content-Length", String.valueOf(body.length()));
            postConnection.setRequestProperty("User-Agent", "");
            try (OutputStream outputStream = postConnection.getOutputStream();
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {
                outputStreamWriter.write(body);
                outputStreamWriter.close();
                outputStream.close();
            }
            // getResponseCode sends the request and waits for the status line; any status other
            // than 200 is returned as the code with an empty fileTypes list.
            int responseCode = postConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.d("NasProtocolLogin", "login error : code = " + responseCode);
                return new LoginResult(responseCode);
            }
            // Keeps the session cookie for later posts on this connection; LogoutCommand resets it
            // to empty.
            connection.name = postConnection.getHeaderField("set-cookie");
            StringBuilder stringBuilder = new StringBuilder();
            try (InputStream inputStream = postConnection.getInputStream();
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line = bufferedReader.readLine();
                while (true) {
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line);
                    line = bufferedReader.readLine();
                }
                inputStream.close();
                bufferedReader.close();
            }
            // The wrapped object nests the reply under data, which is where LoginResult looks for
            // ext_config.
            JSONObject head = NasCommand.parseJsonHead(stringBuilder.toString());
            Log.d("NasProtocolLogin", "json to String = " + head.toString());
            return new LoginResult(responseCode, head);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new LoginResult(-2);
        } catch (SocketException e) {
            e.printStackTrace();
            return new LoginResult(-2);
        } catch (IOException e) {
            e.printStackTrace();
            return new LoginResult(-3);
        } catch (Exception e) {
            e.printStackTrace();
            return new LoginResult(-1);
        } finally {
            // Runs on every path, the early non-200 return included.
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }
}
