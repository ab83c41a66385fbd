/*
 * Callback receiving an integer progress value.
 */
package jp.co.belviren.WebAccess.FileExplorer;

public interface ProgressListener {
	public void onProgress(int progress);
}
