/*
 * Fetches thumbnail or tile images as Drawables on worker threads and hands each item back to its
 * callback on the UI thread. add trims the shared queue, enqueues a request and starts an HttpRun
 * if the static worker count is below MAX_THUMB_THREAD and below the queue length. Each worker
 * keeps polling until it sees the queue empty while holding the Context lock. It then decrements
 * the count and exits.
 */
package jp.co.belviren.WebAccess.FileExplorer.downloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.LinkedBlockingQueue;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;
import jp.co.belviren.WebAccess.R;

public class ThumbnailManager {
	private Context mContext;
	/**
	 * add trims the queue to MAX_THUMB_QUEUE (20) before offering, so it holds at most 21 entries,
	 * well inside the capacity of 30.
	 */
	LinkedBlockingQueue<Args> mQueue = new LinkedBlockingQueue<Args>(
			MAX_THUMB_QUEUE + 10);

	static final private int MAX_THUMB_QUEUE = 20;
	/**
	 * Any typeofview other than TILEGRID_VIEW takes the thumbnail branches below.
	 */
	final int THUMBGRID_VIEW = 0;
	final int TILEGRID_VIEW = 1;

	private class Args {
		ContentInfo contentInfo;
		String size;
		DownLoadCallback downLoadCallback;
		final Protocol mProtocol;
		int typeofview;

		Args(ContentInfo ci, String s, DownLoadCallback call, Protocol protocol, int type_of_list) {
			contentInfo = ci;
			size = s;
			downLoadCallback = call;
			mProtocol = protocol;
			typeofview = type_of_list;
		}
	}

	public ThumbnailManager(Context context) {
		mContext = context;
	}

	public class HttpRun extends Thread {
		Args mArgs;

		public void run() {

			while (true) {
			while (mQueue.size() > 0) {
				try {

					mArgs = mQueue.poll();
					if (mArgs != null) {
						// Tiles and thumbnails keep separate fetched flags and request counts; an
						// item that already has the wanted image is skipped without a callback.
						if (mArgs.typeofview == TILEGRID_VIEW) {
							if (mArgs.contentInfo.hasTile()) {
								continue; // 既にThumb取得済みなら処理を飛ばす
							}
							// The flag is set and the request count decremented before the fetch,
							// and the count is checked after the fetch to decide on a placeholder.
							mArgs.contentInfo.setTileGet(true);
							mArgs.contentInfo
									.setTileRequestCount(mArgs.contentInfo
											.getTileRequestCount() - 1);
						}
						else {
							if (mArgs.contentInfo.hasThumbnail()) {
								continue; // 既にThumb取得済みなら処理を飛ばす
							}
							mArgs.contentInfo.setThumbnailGet(true);
							mArgs.contentInfo
									.setThumbnailRequestCount(mArgs.contentInfo
											.getThumbnailRequestCount() - 1);
						}

						Drawable thumb = mArgs.mProtocol
								.getThumbnail(mArgs.contentInfo, mArgs.size)
								.getExtraAsDrawable();

						if (mArgs.typeofview == TILEGRID_VIEW) {
							// A failed fetch gets the ic_heif placeholder only once the request
							// count is 0 or below; otherwise the thumb stays null. For example, a
							// count of 1 drops to 0 above, so a failure here sets the placeholder.
							if (thumb == null) {
								if (mArgs.contentInfo.getTileRequestCount() <= 0)
									thumb = ((Activity) mContext).getResources().getDrawable(
											R.drawable.ic_heif);
								}
							else {
								mArgs.contentInfo.setTileRequestCount(0);
							}
						} else {
							if (thumb == null) {
								if (mArgs.contentInfo.getThumbnailRequestCount() <= 0)
									thumb = ((Activity) mContext).getResources().getDrawable(
											R.drawable.ic_heif);
							}
							else {
								mArgs.contentInfo.setThumbnailRequestCount(0);
							}
						}

						// Stored even when null, so a failed fetch with requests left clears the
						// item's image.
						mArgs.contentInfo.setThumbnail(thumb);
						// Call back
						final Args args = mArgs;
						((Activity) mContext).runOnUiThread(new Runnable() {
							// args is a final copy taken before posting, so this callback reports
							// this request even after the worker has polled the next one.
							public void run() {
								synchronized(mContext){
								if (args != null
										&& args.downLoadCallback != null) 
								{
									args.downLoadCallback.onThumbnailDownLoad(args.contentInfo);
								}
								}
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The empty check and the decrement happen under the same lock that add holds for its
			// count check. An item offered after the inner loop ends is therefore either picked up
			// by this worker's outer loop or sees the lower count in add.
			synchronized (mContext) {
				if (mQueue.size() == 0) {
					mThreadNum--;
					return;
				}
			}
			}
		}
	}

	/* DLキューに保持させる */
	public void add(ContentInfo media, DownLoadCallback call, String size, Protocol protocol, int type_of_view) {

		// Drops the oldest requests while more than 20 are queued.
		while (mQueue.size() > MAX_THUMB_QUEUE) {
			mQueue.poll();
		}

		mQueue.offer(new Args(media, size, call, protocol, type_of_view));

		synchronized (mContext) {
			// A worker is started only if fewer than 10 are running and fewer are running than
			// there are queued items.
			if (mThreadNum >= MAX_THUMB_THREAD
					|| mThreadNum >= mQueue.size()) {
				return;
			}

			mThreadNum++;
		}

		HttpRun run = new HttpRun();
		// Priority 2 keeps fetches below the UI thread's normal priority.
		run.setPriority(2);
		run.start();
	}

	static final private int MAX_THUMB_THREAD = 10;
	/**
	 * Static, so all ThumbnailManager instances share one worker count.
	 */
	static int mThreadNum = 0;

}
