/*
 * HTTP request body that streams a local file and reports progress and cancellation through a
 * wrapping UploadStream. The file is opened when the entity is built, and the listener and cancel
 * monitor must be set before the HTTP client calls writeTo, since that call reads them.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.BasicHttpEntity;

public class PogoplugUploadEntity extends BasicHttpEntity{

    private ProgressListener mProgressListener;
    private CommandCancelMonitor mCancelMonitor;

    public PogoplugUploadEntity(File file) throws FileNotFoundException {
        // Opening here makes a missing file fail at construction with FileNotFoundException rather
        // than when the request is sent.
        InputStream inStream = new BufferedInputStream(new FileInputStream(file));
        setContent(inStream);
    }

    public void setProgressListener(ProgressListener listener)
    {
        mProgressListener = listener;
    }
    
    public void setCommandCancelMonitor(CommandCancelMonitor cancelMonitor){
        mCancelMonitor = cancelMonitor;
    }
    
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Every byte the base class copies from the file stream passes through UploadStream, which
        // gets the listener and monitor current at this moment.
        super.writeTo(new UploadStream(outstream, mProgressListener, mCancelMonitor));
    }
}
