/*
 * OutputStream wrapper that sends bytes one at a time to the wrapped stream. Because only
 * write(int) is overridden, OutputStream's array writes also pass through it byte by byte. Each
 * byte first checks for cancellation, then notifies the listener once every 10 KiB.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class UploadStream extends OutputStream {

    private static String TAG = "UploadStream";
    private static int PROGRESS_UNIT = 10 * 1024;
    private OutputStream mOutstream;
    private long mCount = 0;
    private ProgressListener mStreamListener = null;
    private CommandCancelMonitor mCancelMonitor;

    public UploadStream(OutputStream os, ProgressListener listener, CommandCancelMonitor monitor) {
        mStreamListener = listener;
        mOutstream = os;
        mCancelMonitor = monitor;
    }

    @Override
    public void write(int b) throws IOException {

        long count;
        // Cancellation is checked before counting, so the byte that sees the cancel is neither
        // counted nor written.
        if (mCancelMonitor != null && mCancelMonitor.isCommandCanceled()) {
            Log.d(TAG, "write: upload is canceled.");
            throw new IOException();
        }

        // count is this byte's index, and reports fire at indexes 0, 10240, 20480 and so on with
        // count+1; for example the first byte gives onProgress(1) and byte 10241 gives
        // onProgress(10241).
        count = mCount++;
        if (count % PROGRESS_UNIT == 0) {
            mStreamListener.onProgress(count + 1);
        }

        mOutstream.write(b);
    }
}
