/*
 * Counting stream between a multipart body and the network. Each byte passes through write(int),
 * which first checks the cancel monitor. Every 10240 bytes it also checks that the upload file
 * still exists and sends percent done to the upload protocol's progress tracker. The listener must
 * be a NasUploadProtocol, because it is cast to that type.
 */
package app.network;

import app.nas.NasUploadProtocol;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import app.task.CancelMonitor;

public final class ProgressOutputStream extends OutputStream {
    public final CancelMonitor controller;
    public long bytesWritten = 0;
    public final OutputStream out;
    public final NasProgressListener task;

    public ProgressOutputStream(OutputStream out, NasProgressListener task, CancelMonitor controller) {
        this.task = task;
        this.out = out;
        this.controller = controller;
    }

    @Override // java.io.OutputStream
    public final void write(int b) throws IOException {
        if (this.controller != null && this.controller.isCancelled()) {
            Log.d("UploadStream", "write: upload is canceled.");
            throw new IOException();
        }
        long written = this.bytesWritten;
        this.bytesWritten = written + 1;
        // The test uses the count before this byte, so it fires on bytes 1, 10241, and so on.
        // Example: with a total of 20480, the second check reports 10241*100/20480, which is 50.
        if (written % 10240 == 0) {
            NasUploadProtocol nasUploadProtocol = (NasUploadProtocol) this.task;
            if (!new File(nasUploadProtocol.filePath).exists()) {
                Log.w("stNasProtocolUpload", "Upload file has been deleted.");
                throw new IOException();
            }
            long total = nasUploadProtocol.contentLength;
            if (total > 0 && nasUploadProtocol.progressTracker != null) {
                nasUploadProtocol.progressTracker.accept((int) ((this.bytesWritten * 100.0d) / total));
            }
        }
        this.out.write(b);
    }
}
