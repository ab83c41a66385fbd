/*
 * Multipart request body that can report progress and be cancelled. writeTo wraps the destination
 * stream in a ProgressOutputStream with the listener and controller set beforehand. Setting either
 * one after writing has started does not affect that write.
 */
package app.network;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import app.task.CancelMonitor;

import org.apache.http.entity.mime.MultipartEntity;

public final class NasUploadEntity extends MultipartEntity {
    public CancelMonitor controller;
    public NasProgressListener listener;

    public final void setController(CancelMonitor controller) {
        this.controller = controller;
    }

    public final void setListener(NasProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        Log.d("NasUploadEntity", "writeTo");
        super.writeTo(new ProgressOutputStream(outputStream, this.listener, this.controller));
    }
}
