package w3;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import app.network.AbstractCommand;
import app.nas.NasException;
import app.task.CancelMonitor;
import nas.protocol.NasWrappedException;

/**
 * Connection setup shared by the commands of the browsing client (nas.protocol): the User-Agent
 * the application sets at start, the timeout, the cancel flags and the HTTP connection.
 */
public abstract class NasHttpClients
{
    public static String userAgent = "";

    /** Connect and read timeout in milliseconds (5 minutes). */
    public int timeout = 300000;
    public CancelMonitor cancelMonitor = null;

    /**
     * Opens a connection as the backup client does (AbstractCommand.openConnection), here without
     * following redirects by itself.
     */
    public HttpURLConnection openConnection(String strUrl) throws NasWrappedException
    {
        try
        {
            HttpURLConnection connection = AbstractCommand.openConnection(strUrl);
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(this.timeout);
            connection.setReadTimeout(this.timeout);
            return connection;
        }
        catch (NasException e)
        {
            throw new NasWrappedException(e);
        }
    }

    /**
     * Reads the stream line by line, without line breaks. A cancel ends it with an IOException.
     */
    public final String readStream(InputStream inputStream) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                if (isCancelled())
                {
                    Log.d("FileAbstractCommand", "Command cancelled.");
                    throw new IOException();
                }
                sb.append(line);
            }
        }
        finally
        {
            reader.close();
        }
        return sb.toString();
    }

    public final boolean isCancelled()
    {
        return this.cancelMonitor != null && this.cancelMonitor.isCancelled();
    }

    /** True when the whole job was cancelled, so a partly written file is to be removed. */
    public final boolean isEnabled()
    {
        return this.cancelMonitor != null && this.cancelMonitor.enabled;
    }
}
