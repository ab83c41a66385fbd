package app.network;

import android.util.Log;

import java.io.OutputStream;

import app.task.CancelMonitor;

public final class NasUploadEntity extends n6.f_2 {
    public CancelMonitor controller;
    public NasProgressListener listener;

    public final void setController(CancelMonitor cancelMonitor) {
        this.controller = cancelMonitor;
    }

    public final void setListener(NasProgressListener nasProgressListener) {
        this.listener = nasProgressListener;
    }

    @Override
    public final void writeTo(OutputStream outputStream) {
        Log.d("NasUploadEntity", "writeTo");
        super.writeTo(new ProgressOutputStream(outputStream, this.listener, this.controller));
    }
}
