/*
 * Callback that download workers use to hand back a finished content item, with one method per
 * kind of media.
 */
package jp.co.belviren.WebAccess.FileExplorer.downloader;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;

public interface DownLoadCallback {
	public void onImageDownLoad(ContentInfo contentInfo);
	public void onThumbnailDownLoad(ContentInfo contentInfo);
	public void onMovieDownLoad(ContentInfo contentInfo);
	public void onSoundDownLoad(ContentInfo contentInfo);
}
