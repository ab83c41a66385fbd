package app.upload;

import java.io.File;

public final class FileUploadSource implements UploadSource {
    public final File tempDir;
    public final String tempFilePrefix;
    public final String charset;
    public final String path;

    /**
     * tempDir is kept as given. The temp file prefix and UTF-8 charset are the same for every
     * instance.
     */
    public FileUploadSource(final File tempDir, String path) {
        this.path = path;

        int index = path.indexOf(47);
        if (index != -1) {
            path.substring(0, index);
            path.substring(index + 1);
        }

        this.tempDir = tempDir;
        this.tempFilePrefix = "WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz";
        this.charset = "UTF-8";
    }
}
