/*
 * Checked exception whose message is built from a Status: the first read value, a colon and a
 * space, then the second value. If the second value is null, the message ends after the space, so
 * it reads like "7: ".
 */
package common.api;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception
{

    private static String format(Status status)
    {
        int statusCode = status.c;
        final String statusMessage = status.d;

        return "" + statusCode + ": " + (statusMessage != null ? statusMessage : "");
    }

    public ApiException(Status status)
    {
        super(format(status));
    }
}
