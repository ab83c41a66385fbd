/*
 * Callback that receives a running byte count and may abort by throwing IOException.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

import java.io.IOException;

public interface ProgressListener {
    void onProgress(long count) throws IOException;
}
