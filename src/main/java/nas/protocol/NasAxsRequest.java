/*
 * Sends a GET to /rpc plus the root path and path, and turns the outcome into a NasResponse. On
 * HTTP 200 it keeps the session cookie from set-cookie in the inherited cookie field. If
 * downloadPath is set, it also streams the body to that file. On other codes it reads the error
 * body and marks a session error with code 0. Exceptions are turned into negative codes instead of
 * being thrown.
 */
package nas.protocol;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Locale;

import w3.NasHttpClients;

public final class NasAxsRequest extends NasCommand
{
    public String path;
    public String downloadPath = "";

    @Deprecated
    public NasAxsRequest()
    {
        rootPath = "/axs";
        path = null;
    }

    public NasResponse executeGet()
    {
        // With the constructor's defaults and path "/x", the URL path becomes /rpc/axs/x; a null
        // rootPath gives plain /rpc.
        String strRpc = rootPath != null ? "/rpc" + rootPath : "/rpc";

        if (path != null) strRpc += path;
        Log.v("NasProtocolAxs", "getURL(strRpc)=" + buildUrl(strRpc));
        HttpURLConnection con = null;

        try {
            try {
                con = openConnection(buildUrl(strRpc));
            } catch (NasWrappedException ex) {
                // The rethrown exception is caught by the generic handler below and reported as
                // -1.
                throw new NasWrappedException(ex);
            }

            con.setRequestMethod("GET");

            con.setRequestProperty("User-Agent",
                    NasHttpClients.userAgent);

            // Reading the response code sends the request; this code is returned unless a session
            // error replaces it.
            NasResponse nasResponse = new NasResponse(con.getResponseCode());

            String strCookie;

            if (nasResponse.code == HttpURLConnection.HTTP_OK) {
                strCookie = con.getHeaderField("set-cookie");
                Log.d("NasProtocolAxs", "set-cookie received = " + (strCookie != null));
            } else {
                InputStream in = con.getErrorStream();
                // Without an error body, the plain HTTP code is returned.
                if (in == null) {
                    return nasResponse;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder builder = new StringBuilder();

                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                // The body is joined without line breaks and lowercased, so "Session" in any case
                // matches.
                String errMsg = builder.toString().toLowerCase(Locale.ROOT);

                // A session error is reported with code 0
                if (errMsg.contains("session")) {
                    nasResponse.code = 0;
                    Log.e("NasProtocolAxs", "session error!!!");
                }

                in.close();
                reader.close();
                return nasResponse;
            }

            if (strCookie != null) {
                // Keeps only the part before the first ';', so "sid=1; Path=/" stores "sid=1". A
                // header without ';' is kept whole.
                int end = strCookie.indexOf(";");
                cookie = end >= 0 ? strCookie.substring(0, end) : strCookie;
                Log.d("NasProtocolAxs", "Shared Link Cookie stored");
            }

            // An empty downloadPath, the default, skips reading the body, so only the cookie is
            // updated.
            if (!downloadPath.equals("")) {
                InputStream in = con.getInputStream();

                OutputStream fTmp = new BufferedOutputStream(
                        new FileOutputStream(downloadPath), 10240);

                int dlRead;
                byte[] dlBuffer = new byte[10240];

                // A cancel stops copying, but the partial file is still flushed and closed and the
                // 200 response is returned.
                while ((dlRead = in.read(dlBuffer)) > 0) {
                    if (isCancelled()) {
                        Log.d("NasProtocolAxs",
                                "Download canceld");
                        break;
                    }
                    fTmp.write(dlBuffer, 0, dlRead);
                }
                fTmp.flush();
                in.close();
                fTmp.close();
            }
            return nasResponse;

        } catch (SocketException e) {
            // Socket errors map to -2, a FileNotFoundException (for example when downloadPath
            // can't be opened) to -3, and any other exception to -1.
            e.printStackTrace();
            return new NasResponse(-2);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new NasResponse(-3);

        } catch (Exception e) {
            e.printStackTrace();
            return new NasResponse(-1);
        }
    }
}
