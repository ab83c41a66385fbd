/*
 * Outcome of a command: a numeric code, an optional payload, a message and a detail string.
 * Negative codes are errors and HTTP 200 is success. Any other code, such as 404, is neither.
 */
package app.network;

import java.net.HttpURLConnection;

public final class CommandResult {
    public Object data;
    public final String detail;
    public int code;
    public final String message;

    public CommandResult(int code, Object data, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
        this.data = data;
    }

    public final String getMessage() {
        String message = this.message;
        return message == null ? "" : message;
    }

    public final boolean isError() {
        return this.code < 0;
    }

    public final boolean isSuccess() {
        return this.code == HttpURLConnection.HTTP_OK;
    }
}
