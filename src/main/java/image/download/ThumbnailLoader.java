/*
 * Loads thumbnails for file items on up to ten LoaderThreads sharing one queue. enqueue trims old
 * requests, adds the new one, and starts a thread only when more tasks wait than threads run. The
 * count check and increment are done under the context lock. Each thread claims an item through a
 * per-type flag and counter, fetches a Drawable with ThumbnailRequest, and falls back to a
 * placeholder icon once the counter reaches zero. It then sets the thumbnail and posts a UI
 * update. A thread exits, lowering activeThreads, only after finding the queue empty under the
 * same lock.
 */
package image.download;

import app.model.file.FileItem;
import app.media.FileUtil;
import nas.command.NasCommandBase;
import nas.protocol.ThumbnailRequest;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.activity.MoreActionsRunnable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.LinkedBlockingQueue;

import jp.co.belviren.WebAccess.R;

public final class ThumbnailLoader
{
    /**
     * Threads currently running; raised in enqueue and lowered by an exiting thread, both while
     * holding the context monitor.
     */
    public static int activeThreads;
    public final LinkedBlockingQueue<LoadTask> queue = new LinkedBlockingQueue<LoadTask>(
            30);
    public final Context context;

    public ThumbnailLoader(final FragmentActivity _context) {
        this.context = _context;
    }

    public static final class LoadTask
    {
        public final DownloadListener listener;
        public final String key;
        public final FileItem mediaData;
        public final NasCommandBase loader;
        public final int type;

        public LoadTask(final FileItem _mediaData, final DownloadListener _listener,
                final NasCommandBase _downloader, final int _type)
        {
            // Every task requests the same thumbnail size "L", copied into ThumbnailRequest.size.
            this.key = "L";
            this.mediaData = _mediaData;
            this.listener = _listener;
            this.loader = _downloader;
            this.type = _type;
        }
    }

    /**
     * Claims and loads queued tasks until the queue is empty; current is the task being handled.
     */
    public final class LoaderThread extends Thread
    {
        public final ThumbnailLoader loader = ThumbnailLoader.this;
        public LoadTask current;

        public final void run() {

            while(true) {
            while(ThumbnailLoader.this.queue.size()>0) {
                try {
                    current = ThumbnailLoader.this.queue.poll();
                    if(current != null) {
                        // Type 1 uses the loading flag and icon size; every other type uses the
                        // selected flag and display mode.
                        if(current.type == 1) {
                            // While the flag stays set, later tasks of this type for the same item
                            // are skipped.
                            if(!current.mediaData.isLoading()) {
                                current.mediaData.setLoading(true);
                                // The counter drops by one per attempt. Starting at 2, the first
                                // failed load leaves 1 and the thumbnail null; a second claim that
                                // fails reaches 0 and gets the placeholder.
                                current.mediaData.setIconSize(current.mediaData.getIconSize() - 1);
                            }
                            else {
                                continue;
                            }
                        }
                        else if(!current.mediaData.isSelected()) {
                            current.mediaData.setSelected(true);
                            current.mediaData.setDisplayMode(current.mediaData.getDisplayMode() - 1);
                        }
                        else {
                            continue;
                        }
                        final LoadTask _current = current;
                        ThumbnailRequest request;
                        // Only the construction is serialized across threads; execute below runs
                        // without the lock.
                        synchronized(ThumbnailRequest.class) {
                            request = new ThumbnailRequest();
                        }
                        request.baseUrl = FileUtil.encodePath(_current.mediaData.getPath());
                        request.size = _current.key;
                        Drawable iDefault = (Drawable) request.execute().data;
                        if(_current.type == 1){
                            // A loaded thumbnail resets the counter to 0.
                            if(iDefault != null)
                                _current.mediaData.setIconSize(0);
                            else{
                                // A counter still above zero leaves the thumbnail null after a
                                // failure, so only repeated failures show the placeholder.
                                if(_current.mediaData.getIconSize() <= 0) {
                                    iDefault = ContextCompat.getDrawable(ThumbnailLoader.this.context, R.drawable.ic_heif);
                                }
                            }
                        } else if(iDefault != null) {
                            _current.mediaData.setDisplayMode(0);
                        } else {
                            if(_current.mediaData.getDisplayMode() <= 0) {
                                iDefault = ContextCompat.getDrawable(ThumbnailLoader.this.context, R.drawable.ic_heif);
                            }
                        }
                        // Runs on every claimed task, so a failure with the counter above zero
                        // stores null.
                        current.mediaData.setThumbnail( iDefault );
                        // 表示要求
                        ((Activity)context).runOnUiThread(new MoreActionsRunnable(11, _current));
                    }
                }
                catch(final Exception ee) {
                    ee.printStackTrace();
                }
            }
            // Checking the queue and lowering the count under the lock enqueue uses means a task
            // added meanwhile is picked up by this thread.
            synchronized(ThumbnailLoader.this.context) {
                if(ThumbnailLoader.this.queue.size()>0) {
                    continue;
                }
                --ThumbnailLoader.activeThreads;
                return;
            }
            }
        }
    }
    /**
     * Adds a load request and starts a new LoaderThread when needed.
     */
    public final void enqueue(final FileItem _mediaData, final DownloadListener _listener,
            final NasCommandBase _thumbnailLoader, final int _type)
    {
        // drop the oldest requests while more than 20 are waiting
        while(this.queue.size() > 20)this.queue.poll();
        this.queue.offer(new LoadTask(_mediaData, _listener, _thumbnailLoader, _type));
        synchronized(this.context) {
            // With 3 threads and 2 queued tasks no thread starts; with 3 threads and 5 queued a
            // fourth starts, unless 10 already run.
            if(ThumbnailLoader.activeThreads >= 10 ||ThumbnailLoader.activeThreads >= this.queue.size()) {
                return;
            }
            ThumbnailLoader.activeThreads++;
        }
        final Thread thread = new LoaderThread();
        // Low priority keeps thumbnail work behind the UI thread.
        thread.setPriority(2);
        thread.start();
    }
}
