/*
 * Wraps a local file as an HTTP request body. When the body is written, its bytes pass through an
 * UploadStream that carries the progress listener and cancel monitor.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.BasicHttpEntity;

/**
 * Pogoplug upload entity with progress and cancel monitoring
 */
public class PogoplugUploadEntity extends BasicHttpEntity {

    private ProgressListener mProgressListener;
    private CommandCancelMonitor mCancelMonitor;

    /**
     * The file is opened here, so a missing file fails at construction with FileNotFoundException.
     */
    public PogoplugUploadEntity(File f) throws FileNotFoundException {
        // ファイルをBufferedInputStremにラップする
        InputStream input = new BufferedInputStream(new FileInputStream(f));
        setContent(input);
    }

    public void setProgressListener(ProgressListener l) {
        mProgressListener = l;
    }

    public void setCommandCancelMonitor(CommandCancelMonitor cancelMonitor) {
        mCancelMonitor = cancelMonitor;
    }

    /**
     * The wrapper takes the listener and monitor fields at call time, so set both before the
     * client writes the body.
     */
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new UploadStream(outstream, mProgressListener, mCancelMonitor));
    }
}
