package app.upload;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public final class FileUploadSource extends FileBody {
    public final File tempDir;
    public final String tempFilePrefix;
    public final String charset;
    public final String path;

    /**
     * The file part of an upload: file (kept in tempDir) is the local file and mimeType (kept in
     * path) its MIME type. The part is named with the fixed temporary name, which the NAS reports
     * back for the rename that follows.
     */
    public FileUploadSource(final File file, String mimeType) {
        super(file, "WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz", mimeType, "UTF-8");
        this.path = mimeType;

        int index = mimeType.indexOf(47);
        if (index != -1) {
            mimeType.substring(0, index);
            mimeType.substring(index + 1);
        }

        this.tempDir = file;
        this.tempFilePrefix = "WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz";
        this.charset = "UTF-8";
    }
}
