/*
 * Downloads full images and thumbnails on background threads and reports each finished item to a
 * callback on the UI thread. Callers push requests into two bounded queues with addOrigQueue and
 * addThumbQueue. When a queue is full, the oldest entries are dropped, and a new HttpRun worker is
 * started only when the shared static thread count allows it. A worker first drains the
 * original-image queue, clearing pending thumbnails on each pass, and then drains the thumbnail
 * queue. It decrements the count under the Context lock when it finishes.
 */
package jp.co.belviren.WebAccess.FileExplorer.downloader;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.fileview.ContentProvider;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;

public class ImageGalleryDownLoadManager {
	private Context mContext;
	/**
	 * Capacity is one above MAX_THUMB_QUEUE: addThumbQueue trims the queue to at most
	 * MAX_THUMB_QUEUE - 1 before offering, so the offer normally has room.
	 */
	LinkedBlockingQueue<Args> mThumbQueue = new LinkedBlockingQueue<Args>(
			MAX_THUMB_QUEUE + 1);
	LinkedBlockingQueue<Args> mOrigQueue = new LinkedBlockingQueue<Args>(
			MAX_ORIG_QUEUE + 1);

	/**
	 * Holds copies waiting for the UI thread. Each sendCallBack puts one copy, waiting while the
	 * queue is full, and its Runnable polls one, so callbacks come out in put order.
	 */
	LinkedBlockingQueue<ContentInfo> mQueueCallback = new LinkedBlockingQueue<ContentInfo>(
			MAX_ORIG_QUEUE + 1);

	/**
	 * Size code passed to downloadThumbnail; setVersion switches it between "3L" and "4L".
	 */
	private String mSize = "3L";
	/**
	 * Set through setMediaDataManager; after a successful download, its contains check decides
	 * whether the item is still wanted.
	 */
	private ContentProvider mMediaDataManager;
	private Double mVersion;

	static final private int MAX_THUMB_THREAD = 3;
	static final private int MAX_THUMB_QUEUE = 6;
	static final private int MAX_ORIG_THREAD = 3;
	static final private int MAX_ORIG_QUEUE = 6;

	private static final String TAG = "ImageGalleryDownLoadManager";

	/**
	 * One queued request: the item, the callback to notify and the protocol that performs the
	 * download.
	 */
	private class Args {
		ContentInfo contentInfo;
		DownLoadCallback downLoadCallback;
		final Protocol mProtocol;

		Args(ContentInfo ci, DownLoadCallback call, Protocol protocol) {
			contentInfo = ci;
			downLoadCallback = call;
			mProtocol = protocol;
		}
	}

	public ImageGalleryDownLoadManager(Context context) {
		mContext = context;
	}

	public class HttpRun extends Thread {
		Args mArgs;

		public void run() {

			// Another worker may empty the queue between this size check and poll, so a null poll
			// ends this loop instead of failing.
			while (mOrigQueue.size() > 0) {
				// カレントよりも前のキューは実行する意味がないのでクリアしておく
				mThumbQueue.clear();

				mArgs = mOrigQueue.poll();
				if (mArgs == null) {
					Log.e(TAG, "mArgs == null");
					break;
				}
				if (mArgs.contentInfo == null) {
					Log.e(TAG, "mArgs.mediaData == null");
					return;
				}

				Log.d(TAG, "image number = "
						+ mArgs.contentInfo.getMediaIndexNumber());

				try {
					Log.d(TAG, "original image cache = false : "
							+ mArgs.contentInfo.getMediaIndexNumber());
					String path = mArgs.contentInfo
							.getTempFilePath();
					// Fetches the whole file, from offset 0 for getSize bytes, into the item's
					// temp path; only HTTP 200 counts as success.
					if (mArgs.mProtocol.download(null,
							mArgs.contentInfo,
							path, 0,
							mArgs.contentInfo.getSize(), null, mContext)
							.mResponseCode == HttpURLConnection.HTTP_OK) {
						// If the item was removed from the provider during the download, the
						// request is treated as canceled: continue skips both setImageCache and
						// the callback.
						if (!mMediaDataManager
								.contains(mArgs.contentInfo)) {
							Log.w(TAG,
									"download canceled : "
											+ mArgs.contentInfo
													.getMediaIndexNumber());
							continue;
						}
						mArgs.contentInfo.setImageCache();
					} else {
						// On failure the callback still fires, but with the item not marked as
						// cached.
						Log.w(TAG, "download error");
					}
					// send callback
					sendCallBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			while (mThumbQueue.size() > 0) {
				try {

					mArgs = mThumbQueue.poll();

					if (mArgs != null) {
						// Items that are already cached skip the download but still get a
						// callback.
						if (mArgs.contentInfo.isImageCache() == false) {
							Log.d(TAG, "image cache = false : "
									+ mArgs.contentInfo.getMediaIndexNumber());
							String path = mArgs.contentInfo
									.getTempFilePath();
							Log.d(TAG,
									mArgs.contentInfo
											.getTempFilePath());
							if (mArgs.mProtocol
									.downloadThumbnail(mArgs.contentInfo,
											mSize, path).isHttpOK()) {
								if (!mMediaDataManager
										.contains(mArgs.contentInfo)) {
									Log.w(TAG,
											"download canceled : "
													+ mArgs.contentInfo
															.getMediaIndexNumber());
									continue;
								}
								mArgs.contentInfo.setImageCache();
							} else {
								Log.w(TAG, "download error");
							}
						} else {
							Log.d(TAG, "image cache = true : "
									+ mArgs.contentInfo.getMediaIndexNumber());
						}
					}
					// send callback
					sendCallBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// mContext is the lock for mThreadNum, the same lock the add methods use when they
			// decide whether to start a worker.
			synchronized (mContext) {
				mThreadNum--;
			}
		}

		/**
		 * Puts a NasContentInfo copy of the current item on mQueueCallback, blocking while that
		 * queue is full, then posts a Runnable to the Activity. The Runnable polls one copy and
		 * reads this worker's mArgs field at the moment it runs, not at the moment it was posted.
		 */
		private void sendCallBack() throws InterruptedException {
			mQueueCallback.put(new NasContentInfo(
					(NasContentInfo) mArgs.contentInfo));
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					synchronized (mContext) {
						ContentInfo info = mQueueCallback.poll();
						if (mArgs != null && mArgs.downLoadCallback != null) {
							mArgs.downLoadCallback
									.onImageDownLoad(info);
						}
					}
				}
			});
		}
	}

	/* DLキューに保持させる */
	public void addThumbQueue(ContentInfo media, DownLoadCallback call,
			Protocol protocol) {

		// Drops the oldest requests first: with MAX_THUMB_QUEUE 6 and 6 queued, one is polled,
		// leaving 5, and the offer brings it back to 6.
		while (mThumbQueue.size() >= MAX_THUMB_QUEUE) {
			mThumbQueue.poll();
		}

		mThumbQueue.offer(new Args(media, call, protocol));

		synchronized (mContext) {
			// A worker is started only if fewer than 3 are running and fewer are running than
			// there are queued items. For example, 1 running with 1 item starts none; 1 running
			// with 2 items starts a second.
			if (mThreadNum >= MAX_THUMB_THREAD
					|| mThreadNum >= mThumbQueue.size()) {
				return;
			}

			mThreadNum++;
		}

		HttpRun run = new HttpRun();
		// Priority 2 is below Thread.NORM_PRIORITY (5), so downloads yield to the UI thread.
		run.setPriority(2);
		run.start();
	}

	/* DLキューに保持させる */
	public void addOrigQueue(ContentInfo media, DownLoadCallback call,
			Protocol protocol) {
		Log.d("ImageGalleryDownLoadManager", "addOrigQueue");
		while (mOrigQueue.size() >= MAX_ORIG_QUEUE) {
			mOrigQueue.poll();
		}

		mOrigQueue.offer(new Args(media, call, protocol));

		synchronized (mContext) {
			// Same start rule as addThumbQueue, measured against the original-image queue.
			if (mThreadNum >= MAX_ORIG_THREAD
					|| mThreadNum >= mOrigQueue.size()) {
				return;
			}

			mThreadNum++;
		}

		HttpRun run = new HttpRun();
		run.setPriority(2);
		run.start();
	}

	/**
	 * Static, so every instance and both queues share one count and one limit check.
	 */
	static int mThreadNum = 0;

	public void setVersion(Double version) {
		Log.e(TAG, "setVersion : " + version);
		mVersion = version;
		// A version of 3.2 or higher selects "4L"; null or any lower version selects "3L".
		if ((mVersion != null) && (mVersion >= 3.2)) {
			mSize = "4L";
		} else {
			mSize = "3L";
		}
	}

	public void setMediaDataManager(ContentProvider mediaDataManager) {
		mMediaDataManager = mediaDataManager;
	}
}
