package app.upload;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public final class FileUploadSource extends FileBody {
    public final File tempDir;
    public final String tempFilePrefix;
    public final String charset;
    public final String path;

    /**
     * The file part of an upload: tempDir is the local file and path its MIME type. The part is
     * named with the fixed temporary name, which the NAS reports back for the rename that follows.
     */
    public FileUploadSource(final File tempDir, String path) {
        super(tempDir, "WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz", path, "UTF-8");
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
