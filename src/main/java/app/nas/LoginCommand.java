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
     * Login outcome. fileTypes gets one entry for each of ".txt" and ".jpg" whose seven string
     * fields are all present, so it holds 0 to 2 entries.
     */
    public final class LoginResult {
        public int code;
        public final ArrayList<FileTypeInfo> fileTypes = new ArrayList<>();

        public final class FileTypeInfo {
        }

        public LoginResult(int i10) {
            this.code = i10;
        }

        /**
         * data.ext_config is required. Without it the JSONException reaches performLogin, which
         * returns -1. A missing extension or field only logs.
         */
        public LoginResult(int i10, JSONObject jSONObject) throws JSONException {
            this.code = i10;
            JSONObject jSONObject2 = jSONObject.getJSONObject("data").getJSONObject("ext_config");
            try {
                JSONObject jSONObject3 = jSONObject2.getJSONObject(".txt");
                jSONObject3.getString("description");
                jSONObject3.getString("mime_type");
                jSONObject3.getString("icon_S");
                jSONObject3.getString("icon_M");
                jSONObject3.getString("icon_L");
                jSONObject3.getString("icon_LL");
                jSONObject3.getString("open");
                this.fileTypes.add(new FileTypeInfo());
            } catch (JSONException unused) {
                Log.i("NasProtocolLogin", "Response data dosen't include \".txt\"");
            }
            try {
                JSONObject jSONObject4 = jSONObject2.getJSONObject(".jpg");
                jSONObject4.getString("description");
                jSONObject4.getString("mime_type");
                jSONObject4.getString("icon_S");
                jSONObject4.getString("icon_M");
                jSONObject4.getString("icon_L");
                jSONObject4.getString("icon_LL");
                jSONObject4.getString("open");
                this.fileTypes.add(new FileTypeInfo());
            } catch (JSONException unused2) {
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

    /**
     * Posts user and password to "/rpc/login", or to "/rpc" with a null suffix. Only a 200 is
     * parsed. Other statuses return the code alone, and failures map to the same negative codes as
     * NasCommand.
     */
    public final LoginResult performLogin(NasRequest.Connection connection) {
        String str = "/rpc" + this.rpcSuffix;
        String str2 = "";
        String str3 = this.rpcSuffix == null ? "/rpc" : str;
        Log.v("NasProtocolLogin", str3);
        // A user "a b" is sent as "user=a+b". UTF-8 is always supported, so the catch leaves the
        // body empty only in theory.
        try {
            str2 = "user=" + URLEncoder.encode(this.username, "UTF-8") + "&password=" + URLEncoder.encode(this.password, "UTF-8");
        } catch (UnsupportedEncodingException e10) {
            Log.e("NasProtocolLogin", "UnsupportedEncodingException", e10);
        }
        String str4 = str2;
        HttpURLConnection postConnection = null;
        try {
            try {
                postConnection = AbstractCommand.openConnection(buildUrl(connection, str3));
            } catch (NasException e15) {
                throw new NasException(e15);
            }
            postConnection.setDoOutput(true);
            postConnection.setRequestMethod("POST");
            String str5 = str3;
            postConnection.setRequestProperty("Host", new URL(buildUrl(connection, str5)).getHost());
            postConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // After URL encoding the body is ASCII, so its character count equals its byte count.
            postConnection.setRequestProperty("Content-Length", String.valueOf(str4.length()));
            postConnection.setRequestProperty("User-Agent", "");
            try (OutputStream outputStream = postConnection.getOutputStream();
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {
                outputStreamWriter.write(str4);
                outputStreamWriter.close();
                outputStream.close();
            }
            int responseCode = postConnection.getResponseCode();
            if (responseCode != 200) {
                Log.d("NasProtocolLogin", "login error : code = " + responseCode);
                return new LoginResult(responseCode);
            }
            // The session cookie is kept for later posts, which send it as the Cookie header.
            connection.name = postConnection.getHeaderField("set-cookie");
            StringBuilder stringBuilder = new StringBuilder();
            try (InputStream inputStream = postConnection.getInputStream();
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String readLine = bufferedReader.readLine();
                while (true) {
                    String str6 = readLine;
                    if (str6 == null) {
                        break;
                    }
                    stringBuilder.append(str6);
                    readLine = bufferedReader.readLine();
                }
                inputStream.close();
                bufferedReader.close();
            }
            JSONObject parseJsonHead = NasCommand.parseJsonHead(stringBuilder.toString());
            Log.d("NasProtocolLogin", "json to String = " + parseJsonHead.toString());
            return new LoginResult(responseCode, parseJsonHead);
        } catch (SocketTimeoutException e11) {
            e11.printStackTrace();
            return new LoginResult(-2);
        } catch (SocketException e12) {
            e12.printStackTrace();
            return new LoginResult(-2);
        } catch (IOException e13) {
            e13.printStackTrace();
            return new LoginResult(-3);
        } catch (Exception e14) {
            e14.printStackTrace();
            return new LoginResult(-1);
        } finally {
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }
}
