/*
 * Multipart request entity that, when written, sends its body through an UploadStream, so each
 * byte written is counted for progress and first checked for cancellation.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class NasUploadEntity extends MultipartEntity {
    private static final String TAG = "NasUploadEntity";

    private ProgressListener mProgressListener;
    private CommandCancelMonitor mCancelMonitor;

    public void setProgressListener(ProgressListener pl) {
        mProgressListener = pl;
    }

    public void setCommandCancelMonitor(CommandCancelMonitor monitor) {
        mCancelMonitor = monitor;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        Log.d(TAG, "writeTo");

        // The listener and monitor are read here, at write time, so the setters only take effect
        // if called before the entity is sent; a cancel surfaces as an IOException from
        // super.writeTo.
        UploadStream os = new UploadStream(outputStream, mProgressListener, mCancelMonitor);
        super.writeTo(os);
    }
}
