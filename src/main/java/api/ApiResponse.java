package api;

import java.net.HttpURLConnection;

/**
 * Result of one request of the browsing client (nas.protocol): the HTTP status or a negative local
 * failure code (-1 other, -2 socket or timeout, -3 I/O, -4 no usable redirect, -5 unknown host,
 * -10 list timeout; 0 = session expired), the parsed content (a FileListing, a Drawable, a
 * NasResponse...) and the reply text.
 */
public class ApiResponse
{
    public int code;
    public Object data;
    public String message;

    public ApiResponse(int code)
    {
        this(code, null, null);
    }

    public ApiResponse(int code, Object data, String message)
    {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public final boolean isSuccess()
    {
        return this.code == HttpURLConnection.HTTP_OK;
    }
}
