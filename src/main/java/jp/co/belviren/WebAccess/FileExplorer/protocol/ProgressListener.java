/*
 * Progress callback taking a long count, allowed to throw IOException.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

import java.io.IOException;

public interface ProgressListener {
    public void onProgress(long progress) throws IOException;
}
