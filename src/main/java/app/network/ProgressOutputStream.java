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

    public ProgressOutputStream(OutputStream outputStream, NasProgressListener nasProgressListener, CancelMonitor cancelMonitor) {
        this.task = nasProgressListener;
        this.out = outputStream;
        this.controller = cancelMonitor;
    }

    @Override // java.io.OutputStream
    public final void write(int i) throws IOException {
        CancelMonitor cancelMonitor = this.controller;
        if (cancelMonitor != null && cancelMonitor.isCancelled()) {
            Log.d("UploadStream", "write: upload is canceled.");
            throw new IOException();
        }
        long written = this.bytesWritten;
        this.bytesWritten = written + 1;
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
        this.out.write(i);
    }
}
