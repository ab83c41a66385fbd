/*
 * Multipart request body that, when written, sends its bytes through an UploadStream holding the
 * progress listener and cancel monitor set on it.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class NasUploadEntity extends MultipartEntity {

    private ProgressListener mProgressListener;

    private CommandCancelMonitor mCancelMonitor;

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public void setCommandCancelMonitor(CommandCancelMonitor cancelMonitor) {
        mCancelMonitor = cancelMonitor;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The listener and monitor are read at write time, so they must be set before the entity
        // is sent; unset ones are passed as null.
        super.writeTo(new UploadStream(out, mProgressListener, mCancelMonitor));
    }
}
