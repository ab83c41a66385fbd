package app.network;

/**
 * Marks the command whose upload progress ProgressOutputStream reports (NasUploadProtocol).
 */
public interface NasProgressListener {
}
