/*
 * Keeps the browser's current directory listing and maps adapter positions onto it in four view
 * modes: viewMode 1 shows every child, 2 only music (media types 3 and 4), 3 only documents (8 and
 * 9), 4 only images (14). initShareContent must run first: it builds the per-mode index lists,
 * numbers each entry's generation within its category, and fills files, a ring of pageSize cached
 * entries plus one extra slot for position 0. A position goes through toSourceIndex to a listing
 * index, then loadItem returns the cached entry or rebuilds it. fetchItem, fetchOriginal and the
 * two request methods pass those entries to the image loaders together with storage's protocol.
 * getCount also writes the empty-list message into the fragment through the count listener.
 */
package app.filebrowser;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Iterator;

import api.ApiResponse;
import image.download.DownloadListener;
import image.download.DownloadManager;
import image.download.ThumbnailLoader;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import app.model.file.FileItem;
import app.model.file.FileItemBase;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;
import nas.protocol.NasProtocolHandler;
import share.SharePair;
import storage.BackupTarget;

public final class FileListViewModel extends ViewModel {
    /**
     * Holds pageSize+1 entries. Slot position % pageSize holds the entry for that listing
     * position, and slot pageSize is kept for position 0, because 0 would otherwise share slot 0
     * with positions pageSize, 2*pageSize and so on.
     */
    public ArrayList<FileItem> files;
    /**
     * These three lists hold the listing indices of the music (3, 4), image (14) and document (8,
     * 9) children in listing order, and initShareContent rebuilds them.
     */
    public ArrayList<Integer> musicIndices;
    public ArrayList<Integer> imageIndices;
    public ArrayList<Integer> documentIndices;
    /**
     * initShareContent resets this to empty, and SortedFileList and FileNameList sort it in place.
     */
    public ArrayList<Integer> localIndices;
    public SharePair sharedContent = null;
    /**
     * When set, this must be a FileListFragment.EmptyMessages, because getCount casts it to that
     * type to write the empty-list text.
     */
    public MediaCountListener contentViewModel = null;
    public BackupTarget storage;
    public DownloadManager imageLoader;
    public ThumbnailLoader imageCache;
    /**
     * Together with rangeEnd this is the half-open window [rangeStart, rangeEnd) of positions that
     * fetchItem and fetchOriginal serve; setVisibleRange sets both.
     */
    public int rangeStart = 0;
    public int rangeEnd = 0;
    /**
     * Must be positive before loadItem runs, since it takes position % pageSize; with 0 that
     * throws ArithmeticException, which is not caught.
     */
    public int pageSize = 0;
    public boolean prefetchEnabled = true;
    /**
     * 1 is all children, 2 music, 3 documents, 4 images; any other value makes getCount return 0
     * and resolveIndex return 0.
     */
    public int viewMode = 1;

    public interface MediaCountListener {
    }

    public final int getCount() {
        // Before initShareContent this returns 0 and leaves the empty-message view untouched.
        if (files == null) {
            return 0;
        }
        int modeIdx = viewMode - 1;
        int result = 0;
        if (modeIdx != 0) {
            if (modeIdx != 1) {
                if (modeIdx != 2) {
                    if (modeIdx == 3) {
                        result = imageIndices.size();
                    }
                } else {
                    result = documentIndices.size();
                }
            } else {
                result = musicIndices.size();
            }
        } else {
            // In the all-files mode the count is taken only when the listing cache holds an entry
            // at the shared pair's index; otherwise the count stays 0.
            SharePair sp = sharedContent;
            if (sp != null) {
                int centerPos = sp.index;
                SparseArray<FileListing> ctx = (SparseArray) sp.cache;
                if (ctx.get(centerPos) != null) {
                    result = sharedContent.getItems().size();
                }
            }
        }
        MediaCountListener countListener = contentViewModel;
        // On an empty result, the filtered modes show emptyFilterText. The all-files mode shows
        // emptyTopDirText at a directory without a parent path (state 1) and emptyText inside a
        // subdirectory (state 0). With no current item (state -1) it returns without touching the
        // text.
        if (result == 0) {
            if (countListener != null) {
                int crumbState = getStateCode();
                int currentMode = viewMode;
                FileListFragment.EmptyMessages listener = (FileListFragment.EmptyMessages) countListener;
                Log.d("FileListFragment", "MediasCountListener onNotFound");
                FileListFragment fragment = listener.fragment;
                TextView view;
                String text;
                if (currentMode != 1) {
                    view = fragment.thumbViewText;
                    text = listener.emptyFilterText;
                } else if (crumbState == 1) {
                    view = fragment.thumbViewText;
                    text = listener.emptyTopDirText;
                } else {
                    if (crumbState != 0) {
                        return result;
                    }
                    view = fragment.thumbViewText;
                    text = listener.emptyText;
                }
                view.setText(text);
            }
        } else if (countListener != null) {
            // A nonzero count clears the message, and the state code is not used on this branch.
            getStateCode();
            ((FileListFragment.EmptyMessages) countListener).fragment.thumbViewText.setText("");
        }
        return result;
    }

    public final boolean isCurrentSelected() {
        SharePair sp = sharedContent;
        if (sp != null) {
            FileItem file = sp.file;
            Boolean isSelectable = Boolean.FALSE;
            if (file != null) {
                isSelectable = file.getSelectable();
            }
            // A null from getSelectable counts as false.
            if (isSelectable != null) {
                return isSelectable.booleanValue();
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the cached entry when its index matches position. Otherwise it builds a new
     * NasFileInfo from the shared items and stores it in the slot, so each slot holds the last
     * position asked for. For example, with pageSize 4, position 5 reads slot 1; if slot 1 still
     * holds index 1, a new entry for 5 replaces it.
     */
    public final FileItem loadItem(int position) {
        FileItem retVal = null;
        NasFileInfo details;

        try {
            if (position == 0) {
                retVal = this.files.get(this.pageSize);
            } else {
                retVal = this.files.get(position % this.pageSize);
            }

            if (retVal.getIndex() == position) {
                return retVal;
            }
            details = new NasFileInfo(position, this.sharedContent.getItems().get(position));
        } catch (IndexOutOfBoundsException e) {
            Log.e("FileListViewModel", "IndexOutOfBoundsException");
            return retVal;
        }

        try {
            // Only image entries get their generation set again here, as their rank in
            // imageIndices; rebuilt music and document entries are not given one here.
            if (this.imageIndices.contains(position)) {
                details.generation = this.imageIndices.indexOf(position);
            }
            if (position == 0) {
                this.files.set(this.pageSize, details);
            } else {
                this.files.set(position % this.pageSize, details);
            }
            return details;
        } catch (IndexOutOfBoundsException e) {
            retVal = details;
        }

        Log.e("FileListViewModel", "IndexOutOfBoundsException");
        return retVal;
    }

    /**
     * Maps a mode position to a listing index. Unlike toSourceIndex, image positions wrap around
     * through wrapImageIndex, and an unknown mode yields 0.
     */
    public final int resolveIndex(int index) {
        int modeIdx = viewMode - 1;
        if (modeIdx != 0) {
            if (modeIdx != 1) {
                if (modeIdx != 2) {
                    if (modeIdx != 3) {
                        index = 0;
                    } else {
                        index = this.wrapImageIndex(index);
                    }
                } else {
                    index = this.documentIndices.get(index);
                }
            } else {
                index = this.musicIndices.get(index);
            }
        }

        return index;
    }

    public final void requestImage(int position, DownloadListener listener) {
        Log.d("FileListViewModel", "getImageData : index = " + position);
        FileItem item = this.loadItem(this.toSourceIndex(position));
        // Only images (type 14) with a non-negative generation are queued; any other item does
        // nothing.
        if (item.getGeneration() >= 0 && item.getMediaType() == 14) {
            int generation = item.getGeneration();
            // The generation picks one of 30 slots in the static arrays; for example, generation
            // 35 uses slot 5. If the slot held another generation, it is taken over and marked not
            // loaded.
            int key = generation % 30;
            int[] generations = FileItemBase.imageGenerations;
            if (generations[key] != generation) {
                generations[key] = generation;
                FileItemBase.imageLoaded[key] = false;
            }

            DownloadManager loader = this.imageLoader;
            NasProtocolHandler protocol = this.storage.getProtocol();

            // Drops the oldest tasks first, so the queue holds at most 6 after the offer.
            while (loader.cacheQueue.size() >= 6) {
                loader.cacheQueue.poll();
            }

            loader.cacheQueue.offer(new DownloadManager.DownloadTask(item, listener, protocol));
            // Under the lock on loader.client, a new worker starts only while fewer than 3 run and
            // fewer run than tasks are queued; for example, 2 running with 2 queued starts none.
            // The count is raised inside the lock, so a second caller of these methods sees it
            // before checking.
            synchronized (loader.client) {
                int running = DownloadManager.instanceCount;
                if (running >= 3 || running >= loader.cacheQueue.size()) {
                    return;
                }

                ++DownloadManager.instanceCount;
            }

            Thread worker = loader.new DownloadThread();
            worker.setPriority(2);
            worker.start();
        }

    }

    /**
     * Works like requestImage, but the task goes to downloadQueue, which has its own cap of 6
     * while sharing the limit of 3 workers and the table of 30 generation slots.
     */
    public final void requestOriginalImage(int position, DownloadListener listener) {
        Log.d("FileListViewModel", "getOriginalImageData : index = " + position);
        FileItem item = this.loadItem(this.toSourceIndex(position));
        if (item.getGeneration() >= 0 && item.getMediaType() == 14) {
            int generation = item.getGeneration();
            int key = generation % 30;
            int[] generations = FileItemBase.imageGenerations;
            if (generations[key] != generation) {
                generations[key] = generation;
                FileItemBase.imageLoaded[key] = false;
            }

            DownloadManager loader = this.imageLoader;
            NasProtocolHandler protocol = this.storage.getProtocol();
            Log.d("ImageGalleryDowManager", "addOrigQueue");

            while (loader.downloadQueue.size() >= 6) {
                loader.downloadQueue.poll();
            }

            loader.downloadQueue.offer(new DownloadManager.DownloadTask(item, listener, protocol));
            synchronized (loader.client) {
                int running = DownloadManager.instanceCount;
                if (running >= 3 || running >= loader.downloadQueue.size()) {
                    return;
                }

                ++DownloadManager.instanceCount;
            }

            Thread worker = loader.new DownloadThread();
            worker.setPriority(2);
            worker.start();
        }
    }

    public final FileItem fetchItem(int position, DownloadListener listener) {
        boolean inRange = true;
        // A position outside [rangeStart, rangeEnd) returns null without loading anything.
        if (rangeStart > position || rangeEnd <= position) {
            inRange = false;
        }
        if (!inRange) {
            return null;
        }
        FileItem item = loadItem(toSourceIndex(position));
        if (prefetchEnabled) {
            if (item != null) {
                int type = item.getMediaType();
                // Types 14 and 15 are enqueued on imageCache with 0 as the last argument, unless
                // isSelected is set on the item.
                if (type == 14 || type == 15) {
                    boolean loading = item.isSelected();
                    if (!loading) {
                        imageCache.enqueue(item, listener, storage.getProtocol(), 0);
                    }
                }
            }
        }
        return item;
    }

    public final FileItem fetchOriginal(int position, DownloadListener listener) {
        boolean inRange = true;
        if (rangeStart > position || rangeEnd <= position) {
            inRange = false;
        }
        if (!inRange) {
            return null;
        }
        FileItem item = loadItem(toSourceIndex(position));
        if (prefetchEnabled) {
            int type = item.getMediaType();
            // Only type 14 is handled here; the thumbnail is cleared before the enqueue with 1,
            // and nothing is queued while isLoading is set.
            if (type == 14) {
                boolean loading = item.isLoading();
                if (!loading) {
                    item.clearThumbnail();
                    imageCache.enqueue(item, listener, storage.getProtocol(), 1);
                }
            }
        }
        return item;
    }

    public final void initShareContent(FileItem file, FileListing sl) {
        // A null file or listing returns before anything is reset, so all previous state remains.
        if (file == null || sl == null) {
            return;
        }

        Log.d("FileListViewModel", "checkShareContent() call.");
        sharedContent = new SharePair(file, sl);

        // Holds the index-0 entry for the extra slot; it stays a bare NasFileInfo(0) when the
        // listing is empty.
        FileItem lastFile = new NasFileInfo(0);
        imageIndices = new ArrayList<>();
        localIndices = new ArrayList<>();
        musicIndices = new ArrayList<>();
        documentIndices = new ArrayList<>();
        files = new ArrayList<>();

        int idx = 0;
        int imgGen = 0;
        int musicGen = 0;
        int docGen = 0;
        int i;

        // Each child is classified once, and generation counts within its category, so the third
        // image gets generation 2 whatever its listing index. Children of other types appear only
        // in files and in the all-files mode.
        for (Iterator<FileItem> it = sl.children.iterator(); it.hasNext(); ++idx) {
            FileItem child = it.next();
            NasFileInfo info = new NasFileInfo(idx, child);
            int mediaType = info.mediaType;
            if (mediaType == 14) {
                imageIndices.add(idx);
                info.generation = imgGen;
                ++imgGen;
            } else if (mediaType != 4 && mediaType != 3) {
                if (mediaType == 9 || mediaType == 8) {
                    documentIndices.add(idx);
                    info.generation = docGen;
                    ++docGen;
                }
            } else {
                musicIndices.add(idx);
                info.generation = musicGen;
                ++musicGen;
            }
            // Only the first pageSize children are cached here; loadItem builds later ones when
            // they are asked for.
            if (idx < pageSize) {
                files.add(info);
            }
            if (idx == 0) {
                lastFile = info;
            }
        }

        // Pads short listings with index-only entries so files always has pageSize slots before
        // the extra one; for example, pageSize 4 with 2 children gives entries 0 and 1,
        // placeholders 2 and 3, then entry 0 again.
        for (i = idx; i < pageSize; ++i) {
            NasFileInfo placeholder = new NasFileInfo(i);
            files.add(placeholder);
        }

        // The entry for position 0 is kept in the extra slot after the page.
        files.add(lastFile);
        FileItemBase.resetImageCache(file, true);
    }

    public final void setVisibleRange(int center, int windowSize) {
        // Centers a window pageSize wide around the visible span; for example, pageSize 20,
        // windowSize 10 and center 50 give [45, 65). With a count of 60 the window shifts back by
        // 5 to [40, 60). Each getCount call here also updates the empty message.
        rangeStart = center - (pageSize - windowSize) / 2;
        rangeEnd = center + windowSize + (pageSize - windowSize) / 2;
        if (rangeEnd >= getCount()) {
            rangeStart -= rangeEnd - getCount();
            rangeEnd = getCount();
        }
    }

    /**
     * Unlike resolveIndex, image positions are not wrapped, so an out-of-range position throws
     * IndexOutOfBoundsException; mode 1 and any unknown mode return the position unchanged.
     */
    public final int toSourceIndex(int position) {
        int modeIdx = viewMode - 1;
        if (modeIdx != 1) {
            if (modeIdx != 2) {
                if (modeIdx != 3) {
                    return position;
                }
                ArrayList<Integer> l = imageIndices;
                return l.get(position).intValue();
            }
            ArrayList<Integer> l2 = documentIndices;
            return l2.get(position).intValue();
        }
        ArrayList<Integer> l3 = musicIndices;
        return l3.get(position).intValue();
    }

    /**
     * Wraps past either end: with 3 images, position 3 gives the first image's index and -1 gives
     * the last image's. It throws IndexOutOfBoundsException when there are no images.
     */
    public final int wrapImageIndex(int position) {
        int imageCount = imageIndices.size();
        if (position >= imageCount) {
            return imageIndices.get(0).intValue();
        }
        if (position >= 0) {
            return imageIndices.get(position).intValue();
        }
        return imageIndices.get(imageIndices.size() - 1).intValue();
    }

    /**
     * Returns the file item of the current shared content, or null.
     */
    public final FileItem getCurrentItem() {
        SharePair sp = sharedContent;
        if (sp != null) {
            return sp.file;
        }
        return null;
    }

    /**
     * Returns the number of image items.
     */
    public final int getImageCount() {
        ArrayList<Integer> l = imageIndices;
        if (l == null) {
            return 0;
        }
        return l.size();
    }

    /**
     * Returns 1 when the current item has no parent path, 0 when it has one,
     * and -1 when there is no current item.
     */
    public final int getStateCode() {
        if (sharedContent != null && getCurrentItem() != null) {
            return getCurrentItem().getParentPath() == null ? 1 : 0;
        }
        return -1;
    }

    /**
     * Requests a directory listing response from the storage backend.
     */
    public final ApiResponse fetchDirectoryList(FileItem file) {
        Log.d("FileListViewModel", "getDirectoryLsResponse: path = " + file.getPath());
        // storage must be set before this is called.
        return storage.getProtocol().fetchInfo(file);
    }

    /**
     * Returns the FileItem at the given local index.
     */
    public final FileItem getItemAt(int index) {
        // Indexes the raw listing with no mode mapping.
        return sharedContent.getItems().get(index);
    }

    /**
     * Updates the shared directory content using the given file and listing.
     */
    public final void showShareContent(FileItem file, FileListing fl) {
        Log.d("FileListViewModel", " **** contentInfo name : " + file.getName());
        Log.d("FileListViewModel", " **** contentInfo path : " + file.getPath());
        initShareContent(file, fl);
    }

    /**
     * Assigns the storage backend and fetches the listing of its root directory.
     */
    public final ApiResponse setStorage(BackupTarget storage) {
        this.storage = storage;
        // imageLoader must already be assigned, since this class never creates it.
        imageLoader.setVersion(storage.getVersion());
        Log.d("FileListViewModel", "setStorage show file list!");
        return fetchDirectoryList(storage.getFileInfo());
    }

    /**
     * Computes a navigation (share) pair from the current folder's parent/current entry.
     */
    public final Pair<FileItem, ApiResponse> getShareContent() {
        FileItem currentFile = getCurrentItem();
        if (storage == null || currentFile == null) {
            return null;
        }
        ApiResponse resp = fetchDirectoryList(currentFile);
        // The response data is cast to FileListing; its parent, when present, takes the current
        // item's place in the pair.
        FileItem parent = ((FileListing) resp.data).parent;
        if (parent != null) {
            return new Pair<>(parent, resp);
        }
        return new Pair<>(currentFile, resp);
    }
}
