/*
 * Downloads files from the NAS into local cache paths on a background DownloadThread. Full-size
 * downloads in downloadQueue always run before cache downloads in cacheQueue, and each pass over
 * downloadQueue empties cacheQueue. Each file is written to a "_down" temp file first. It is then
 * moved over the cache path only if the download succeeded, the manager is not cancelled, and the
 * item is still in client.files. Finished items are copied into readyQueue and announced on the UI
 * thread. cancelFlag stops all results from being posted. The thread exits once both queues are
 * empty, checked under the client lock.
 */
package image.download;

import app.filebrowser.FileListViewModel;
import app.model.file.FileItem;
import app.model.file.NasFileInfo;
import app.task.CancelMonitor;
import nas.command.NasCommandBase;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.activity.ActionRunnable;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.LinkedBlockingQueue;

public final class DownloadManager
{
    /**
     * Capacity 7, so offer returns false once seven tasks wait. The download loop clears it for
     * every download task it takes, so cache work only runs when no full-size downloads remain.
     */
    public final LinkedBlockingQueue<DownloadTask> cacheQueue = new LinkedBlockingQueue<DownloadTask>(
            7);
    public final FileListViewModel client;
    /**
     * Capacity 7; it is always drained completely before any cache task runs.
     */
    public final LinkedBlockingQueue<DownloadTask> downloadQueue = new LinkedBlockingQueue<DownloadTask>(
            7);
    /**
     * Passed to downloadCache for every cache download; setVersion chooses between the two values.
     */
    public String protocolVersion;
    public final CancelMonitor cancelFlag;
    /**
     * Holds copies of finished items for the UI side to take; with capacity 7, offer drops a new
     * item when the queue is full.
     */
    public final LinkedBlockingQueue<FileItem> readyQueue = new LinkedBlockingQueue<FileItem>(7);
    public final Context context;

    /**
     * Each DownloadThread lowers this by one when it exits, inside the block synchronized on
     * client.
     */
    public static int instanceCount;

    public static final class DownloadTask
    {
        public final DownloadListener listener;
        public final FileItem mediaData;
        public final NasCommandBase downloader;

        public DownloadTask(final FileItem _mediaData, final DownloadListener _listener,
                final NasCommandBase _downloader)
        {
            this.mediaData = _mediaData;
            this.listener = _listener;
            this.downloader = _downloader;
        }
    }

    /**
     * Worker that loops until both queues are empty, then exits; current is the task in progress
     * and is read again by postResult and moveFile.
     */
    public final class DownloadThread extends Thread
    {
        public final DownloadManager manager = DownloadManager.this;
        public DownloadTask current;

        public void run() {
            while(true) {
            //prioritize downloads
            while(downloadQueue.size() > 0) {
                // Cache tasks queued before this download are discarded rather than run later.
                cacheQueue.clear();// clear cache queue
                // ============================================
                // 各URIを一つコピーする
                // ============================================
                current = downloadQueue.poll();
                if(current == null) {
                    Log.e("ImageGalleryDowManager", "mArgs == null");
                    continue;
                }
                if(current.mediaData == null) {
                    Log.e("ImageGalleryDowManager", "mArgs.mediaData == null");
                    continue;
                }

                Log.d("ImageGalleryDowManager", "image number = " + current.mediaData.getGeneration());
                try
                {
                    // ============================================
                    // 原寸大画像ファイルをダウンロードする
                    // ============================================
                    Log.d("ImageGalleryDowManager", "original image cache = false : " + current.mediaData.getGeneration());
                    //cache file path
                    final String icache = current.mediaData.getCachePath(context);
                    // Without a cache path there is nowhere to move the file, so the task is
                    // dropped and no result is posted.
                    if(icache == null) {
                        Log.e("ImageGalleryDowManager", "getTempFilePath == null");
                        continue;
                    }
                    // For a cache path "/c/a.jpg" the data goes to "/c/a.jpg_down", so a partly
                    // written file never sits at the cache path.
                    final String tmp = icache+"_down";
                    //download and catch error
                    final DownloadTask task = current;
                    // Success needs response code 200 and no cancellation; any other code still
                    // falls through to postResult below.
                    if(task.downloader.download(cancelFlag, task.mediaData, tmp, task.mediaData.getSize(),context).code==200&&!DownloadManager.isCancelled(DownloadManager.this)){
                        // Items no longer in client.files are dropped. The continue also
                        // skips postResult.
                        if (!client.files.contains(current.mediaData)) {
                            // download canceled
                            Log.w("ImageGalleryDowManager", "download canceled : " + current.mediaData.getGeneration());
                            continue;
                        }
                        //override if cache file already saved.
                        if (!moveFile(tmp, icache)) {
                            Log.e("ImageGalleryDowManager", "can not rename " + icache);
                            continue;
                        }
                        current.mediaData.markLoaded();
                    }
                    else {
                        // On failure the item is not marked loaded, but a result is still posted
                        // so the UI learns the attempt finished.
                        Log.w("ImageGalleryDowManager", "download error");
                    }
                    // キャンセルされていなければ通知する
                    if (!DownloadManager.isCancelled(DownloadManager.this)) {
                        postResult();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // ============================================
            // 次に、キャッシュ用のファイルをダウンロードする
            // ============================================
            while(cacheQueue.size()>0){
                try{
                    current = cacheQueue.poll();
                    if(current!=null){
                        //そのファイルがキャッシュヒットしないなら、キャッシュ用ファイルをダウンロードする
                        if(!current.mediaData.isLoaded()){
                            Log.d("ImageGalleryDowManager", "image cache = false : " + current.mediaData.getGeneration());
                            final String icache = current.mediaData.getCachePath(context);
                            if(icache == null) {
                                Log.e("ImageGalleryDowManager", "getTempFilePath == null");
                                continue;
                            }
                            final String tmp = icache+"_down";
                            Log.v("ImageGalleryDowManager", "tmp file: "+icache);
                            //download && catch error
                            DownloadTask task = current;
                            // Uses the cache download command with protocolVersion instead of the
                            // size-based full download.
                            if(task.downloader.downloadCache(cancelFlag, task.mediaData, protocolVersion, tmp).isSuccess()&&!DownloadManager.isCancelled(DownloadManager.this)) {
                                if (!client.files.contains(current.mediaData)) {
                                    // download canceled
                                    Log.w("ImageGalleryDowManager", "download canceled : " + current.mediaData.getGeneration());
                                    continue;
                                }
                                //override if cache file already saved.
                                if (!moveFile(tmp, icache)) {
                                    Log.e("ImageGalleryDowManager", "can not rename " + icache);
                                    continue;
                                }
                                current.mediaData.markLoaded();
                            }else {
                                Log.w("ImageGalleryDowManager", "download error");
                            }

                        }else
                            Log.d("ImageGalleryDowManager", "image cache = true : " + current.mediaData.getGeneration());
                    }
                    //post result
                    if(!DownloadManager.isCancelled(DownloadManager.this))
                        postResult();
                }catch(final Exception ee){
                    ee.printStackTrace();
                }
            }
            // The re-check and the decrement happen together while holding the client monitor; if
            // either queue gained a task meanwhile, the thread loops instead of exiting.
            synchronized(client){
                if(downloadQueue.size() > 0 || cacheQueue.size() > 0) {
                    continue;
                }
                instanceCount--;
                return;
            }
            }
        }
        /**
         * Queues a copy of the finished item and asks the UI thread to display it; does nothing
         * once cancelled.
         */
        public final void postResult(){
            // ============================================
            // ダウンロード完了
            // ============================================
            if(DownloadManager.isCancelled(DownloadManager.this))return;
            // download ended and move the item to a new just loaded & showable items
            readyQueue.offer(new NasFileInfo((NasFileInfo) current.mediaData));
            // 表示要求
            ((Activity) context).runOnUiThread(new ActionRunnable(10, this));
        }
        /**
         * Replaces _dst with _src and returns whether that worked; current must be set, because
         * the failure log reads it.
         */
        public final boolean moveFile(String _src, String _dst) {
            Log.v("ImageGalleryDowManager", "mv "+_src+" to "+_dst);
            //rename tmp file to cache file
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// ≧ Android 8.0
                try {
                    Files.move(Paths.get(_src), Paths.get(_dst), new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
                    return true;
                } catch (IOException e) {
                    Log.e("ImageGalleryDowManager", "move failed : " + current.mediaData.getGeneration(), e);
                    return false;
                }
            }
            else{// < Android 8.0
                final File dst = new File(_dst);
                // A failed delete is only logged; renameTo is still tried and its result decides
                // the return value.
                if (dst.exists() && !dst.delete()) {
                    Log.e("ImageGalleryDowManager", "can not delete " + _dst);
                }
                final File src = new File(_src);

                return src.renameTo(dst);
            }
        }
    }



    /**
     * Starts with no cancellation and protocol "3L" until setVersion is called.
     */
    public DownloadManager(final FragmentActivity _context, final FileListViewModel _client)
    {
        this.cancelFlag = new CancelMonitor(0);
        this.protocolVersion = "3L";
        this.context = _context;
        this.client = _client;
    }

    public static boolean isCancelled(final DownloadManager _manager)
    {
        return _manager.cancelFlag.isCancelled();
    }

    /**
     * Null or below 3.2 gives "3L"; 3.2 or above gives "4L". For example, 3.1 gives "3L" and 3.2
     * gives "4L".
     */
    public final void setVersion(final Double _version)
    {
        Log.e("ImageGalleryDowManager", "setVersion : " + _version);
        this.protocolVersion = "3L";
        if(_version != null && _version.doubleValue() >= 3.2)
        {
            this.protocolVersion = "4L";
        }
    }
}
