/*
 * Wraps an output stream so that each single byte first checks the optional cancel monitor, then
 * counts toward progress, then is forwarded; once cancellation is reported, the write throws an
 * IOException instead.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class UploadStream extends OutputStream {

    private static String TAG = "UploadStream";

    private ProgressListener mStreamListener;
    private OutputStream mOutstream;
    private long mCount = 0;
    private static int PROGRESS_UNIT = 1024 * 10;
    private CommandCancelMonitor mCancelMonitor;

    public UploadStream(OutputStream outstream, ProgressListener streamListener,
            CommandCancelMonitor cancelMonitor) {
        this.mStreamListener = streamListener;
        this.mOutstream = outstream;
        this.mCancelMonitor = cancelMonitor;
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (mCancelMonitor != null) {
            if (mCancelMonitor.isCommandCanceled()) {
                Log.d(TAG, "write: upload is canceled.");
                throw new IOException();
            }
        }
        // progress is reported when the count before this byte is a multiple of PROGRESS_UNIT
        if (mCount++ % PROGRESS_UNIT == 0) {
            // mCount already includes this byte, so the listener sees 1, 10241, 20481 and so on;
            // it must be non-null, because the first byte always reports.
            mStreamListener.onProgress(mCount);
        }
        mOutstream.write(oneByte);
    }
}
