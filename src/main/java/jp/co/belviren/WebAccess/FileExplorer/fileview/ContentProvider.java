/*
 * Keeps the listing of the directory being browsed on a storage, a stack of visited directories
 * (mDirectoryTrace) whose newly pushed entry becomes mCurrentEveryCashInfo, and a per-directory
 * page cache. Listings come from the storage protocol's list(contentInfo, page). setFileList
 * pushes a directory and mediaInit rebuilds the image/audio/video index lists and a fixed-size
 * slot cache, mMedias. Views then read items by position through getCount, getContentInfo and the
 * thumbnail getters, and convertIndexAllFile maps those positions to full-list indices according
 * to mListState. init must run before setStorage, and setStorage must run before any listing,
 * reload or download call.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo.ContentType;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.DirectoryInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.downloader.DownLoadCallback;
import jp.co.belviren.WebAccess.FileExplorer.downloader.ImageGalleryDownLoadManager;
import jp.co.belviren.WebAccess.FileExplorer.downloader.ThumbnailManager;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class ContentProvider {
	static final String TAG = "ContentProvider";
	private Context mContext;
	/**
	 * Visited directories, root first; the last entry normally matches mCurrentEveryCashInfo, and
	 * hasDirectoryTrace needs at least two entries to allow going up.
	 */
	private LinkedList<DirectoryInfo> mDirectoryTrace = new LinkedList<DirectoryInfo>();
	private DirectoryInfo mCurrentEveryCashInfo;

	private ImageGalleryDownLoadManager mImageGalleryDownloadManager;
	private ThumbnailManager mThumbnailManager;
	private MediasCountListener mMediasCountListener = null;
	static final int ERROR = -1; // エラー
	static final int NOT_TOP_DIRECTORY = 0; // ROOTじゃない
	static final int TOP_DIRECTORY = 1; // ROOT
	
	/**
	 * Number of recycled slots in mMedias (set by init: 180 on large windows, else 100);
	 * getContentInfo maps positions onto slots with position % MEDIA_SIZE.
	 */
	public int MEDIA_SIZE = 0;
	private ArrayList<ContentInfo> mMedias;
	/**
	 * The photo, audio and video lists hold full-list indices in listing order; mCheckList holds
	 * full-list indices of checked entries. mediaInit replaces all four.
	 */
	private ArrayList<Integer> mPhotoList;
	private ArrayList<Integer> mCheckList;
	private ArrayList<Integer> mAudioList;
	private ArrayList<Integer> mVideoList;
	/**
	 * Half-open window [mCacheStart, mCacheEnd) of positions whose thumbnails may be fetched;
	 * mCacheStart can go negative after resetVisiblePosision.
	 */
	private int mCacheStart = 0;
	private int mCacheEnd = 0;
	/**
	 * When false (setEnable(false)), the thumbnail and tile getters still return items but queue
	 * no downloads.
	 */
	private boolean mIdling = true;
	private Storage mStorage;

	final int THUMBGRID_VIEW = 0;
	final int TILEGRID_VIEW = 1;

	public enum ListState {
		ALL_FILE, MUSIC, MOVIE, IMAGE,
	}

	public interface MediasCountListener {
		public void onNotFound(int topDirectoryFlag, ListState mListState); // ファイルが見つからなかった場合 //
		// iPhoneの「このフォルダにファイルがありません」に相当
		public void onFound(int topDirectoryFlag, ListState mListState); // ファイルが見つかった場合
		// iPhoneの「このフォルダにファイルがありません」表示を消すときに使用
	}
	private ListState mListState = ListState.ALL_FILE;

	public ContentProvider(Context context) {
		mContext = context;
	}

	/**
	 * Must be called before setStorage and getCount: setStorage uses the download manager, and
	 * getCount calls the listener stored here.
	 */
	public void init(MediasCountListener mMediasCountListener) {
		mImageGalleryDownloadManager = new ImageGalleryDownLoadManager(mContext);
		mImageGalleryDownloadManager.setMediaDataManager(this);
		mThumbnailManager = new ThumbnailManager(mContext);

		this.mMediasCountListener = mMediasCountListener;

		/* Set media size according to the width of the window. */
		if (WebAccessApplication.WINDOW_LARGE) {
			MEDIA_SIZE = 180;
		} else {
			MEDIA_SIZE = 100;
		}
	}
	
	public void clearDirectoryTrace() {
		mDirectoryTrace.clear();
		Log.d(TAG, "mDirectoryTrace clear");
	}
	
	/**
	 * ストレージ情報の取得
	 */
	public Storage getStorage() {
		return mStorage;
	}
	
	/**
	 * ストレージの設定
	 */
	public CommandResponse setStorage(Storage storage) {
		// mStorage is replaced even if the root listing below fails; in that case the trace and
		// current directory keep their old values.
		mStorage = storage;
		mImageGalleryDownloadManager.setVersion(mStorage.getVersion());
		switch (mStorage.getServiceType()) {
			case NAS:
			default:
				Log.d(TAG, "setStorage show file list!");
				CommandResponse cmd = setPath(mStorage.getRootContentInfo()); //ファイルリスト取得
				// Only a successful root listing resets the trace, so afterwards the trace holds
				// just the root entry.
				if (cmd.isHttpOK()) {
					clearDirectoryTrace();	
					setFileList(mStorage.getRootContentInfo(), cmd.getExtraAsContentListInfo());
				}
				return cmd;
		}
	}
	
	/**
	 * ストレージの種類を取得
	 */
	public Storage.StorageType getStorageType() {
		return mStorage.getStorageType();
	}
	
	public CommandResponse loadCurrentPage() {
		return loadPage(mCurrentEveryCashInfo.getCurrentPage());
	}
	
	/**
	 * A cached page is answered with a synthetic 200 response that carries the cached list as its
	 * extra. A miss asks the protocol for that page of the current directory and does not store
	 * the result; setFileListForPaging does that.
	 */
	public CommandResponse loadPage(int page) {
		ContentListInfo info = mCurrentEveryCashInfo.getPageCache(page);
		if (info != null) {
			return new CommandResponse(200, null, null, null, info);
		}
		return mStorage.getProtocol().list(this.getContentInfoOfCurrentDirectory(), page);
	}

	/**
	 * ファイルリスト取得.
	 * 
	 * @param contentInfo
	 * @return ファイルリスト取得のレスポンス
	 */
	public CommandResponse setPath(ContentInfo contentInfo) {
		Log.d(TAG, "setPath: path = " + contentInfo.getPath());
		return mStorage.getProtocol().list(contentInfo, 0);
	}
	
	public void clearMedia() {
		mStorage = new Nas();
		this.setCurrentDirectory(mStorage.getRootContentInfo());
		mediaInit(new ArrayList<ContentInfo>());
	}
	
	/**
	 * Stores a page for the current directory and makes it the current page without pushing a
	 * trace entry; a null list is ignored.
	 */
	public void setFileListForPaging(ContentListInfo contentListInfo) {
		if (contentListInfo != null) {
			checkShareContent(contentListInfo.contentList); //ファイルリストURL要素をチェック
			mCurrentEveryCashInfo.setPageCache(contentListInfo.page, contentListInfo);
			mCurrentEveryCashInfo.mCurrentPage = contentListInfo.page;
			mediaInit(contentListInfo.contentList);	
		}
	}
	
	/**
	 * Pushes a new DirectoryInfo and makes it current. Callers that refresh in place pop the last
	 * entry first (see handler_getSetPathResponse); a null argument leaves all state unchanged.
	 */
	public void setFileList(ContentInfo contentInfo, ContentListInfo contentListInfo) {
		if (contentInfo != null && contentListInfo != null) {
			checkShareContent(contentListInfo.contentList); //ファイルリストURL要素をチェック
			DirectoryInfo cacheInfo = new DirectoryInfo(contentInfo, contentListInfo);
			mCurrentEveryCashInfo = cacheInfo;
			mDirectoryTrace.add(cacheInfo);
			mediaInit(contentListInfo.contentList);
		}
	}
	
	/**
	 * mMedias always ends with MEDIA_SIZE + 1 entries. Slots 0..MEDIA_SIZE-1 hold the first items
	 * or numbered blanks, and slot MEDIA_SIZE holds item 0 (or a blank when the list is empty).
	 * For example, [dir, img, mp3, img] gives mPhotoList [1,3] with media index numbers 0 and 1,
	 * and mAudioList [2].
	 */
	private void mediaInit(ArrayList<ContentInfo> contentArrayList) {
		int count = 0;
		ContentInfo initContentInfo = new NasContentInfo(count);
		mPhotoList = new ArrayList<Integer>();
		mCheckList = new ArrayList<Integer>();
		mAudioList = new ArrayList<Integer>();
		mVideoList = new ArrayList<Integer>();
		Iterator<ContentInfo> ite = contentArrayList.iterator();
		
		int photoListItem = 0;
		int audioListItem = 0;
		int videoListItem = 0;
		mMedias = new ArrayList<>();
		while(ite.hasNext()) {
			ContentInfo baseInfo = ite.next();
			ContentInfo info = new NasContentInfo(mContext, count, baseInfo);

			if (info.getContentType() == ContentType.IMAGE) {
				mPhotoList.add(count);
				info.setMediaIndexNumber(photoListItem);
				photoListItem++;
			} else if (info.getContentType() == ContentType.AUDIO_PLAY ||
					info.getContentType() == ContentType.AUDIO) {
				mAudioList.add(count);
				info.setMediaIndexNumber(audioListItem);
				audioListItem++;
			} else if (info.getContentType() == ContentType.MOVIE_PLAY ||
					info.getContentType() == ContentType.MOVIE) {
				mVideoList.add(count);
				info.setMediaIndexNumber(videoListItem);
				videoListItem++;
			}
			if (count < MEDIA_SIZE) {
				mMedias.add(info);
			}
			if (count == 0) {
				initContentInfo = info;
			}
			count++;
		}

		for (int cntClear = count; cntClear < MEDIA_SIZE; cntClear++) {
			ContentInfo blankInfo = new NasContentInfo(cntClear);
			mMedias.add(blankInfo);
		}
		
		// Position 0 gets its own slot so that it never shares slot 0 with positions MEDIA_SIZE,
		// 2*MEDIA_SIZE and so on in getContentInfo.
		mMedias.add(initContentInfo);
		ImageData.init();
	}

    /**
     * Each call also fires onFound or onNotFound, so callers such as resetVisiblePosision notify
     * the listener once per call. ALL_FILE counts the current page's list, while the filtered
     * states count their index lists.
     */
    public int getCount() {
		if (mMedias == null) {
			return 0;
		}
		int size = 0;
		switch(mListState) {
			case ALL_FILE:
				if (mCurrentEveryCashInfo != null && mCurrentEveryCashInfo.getCurrentPageCache() != null) {
					size = mCurrentEveryCashInfo.getContentListInCurrentPage().size();
				}
				break;
			case IMAGE:
				size = mPhotoList.size();
				break;
			case MOVIE:
				size = mVideoList.size();
				break;
			case MUSIC:
				size =  mAudioList.size();
				break;
		}
		if (size == 0) {
			mMediasCountListener.onNotFound(isTopDirectory(), getListState());
		} else {
			mMediasCountListener.onFound(isTopDirectory(), getListState());
		}
       	return size;
    }

	/**
	 * The index is a position in the current view; getCurrentMediaIndex turns it into the
	 * full-list index stored in mCheckList.
	 */
	public boolean getCheck(int index) {
		index = getCurrentMediaIndex(index);
    	return mCheckList.contains(index);
    }
    
    public int getCheckCount() {
    	return mCheckList.size();
    }
    
    public boolean flipCheck(int index) {
    	index = getCurrentMediaIndex(index);
       	if (mCheckList.contains(index)) {
       		// The cast makes remove drop the matching value rather than the element at that
       		// position.
       		mCheckList.remove((Integer)index);
       		return false;
       	} else {
       		mCheckList.add(index);    		
       		return true;
       	}
    }
    
    public void clearCheck() {
    	mCheckList.clear();
    }
    
    /**
     * The anonymous subclass fills itself in its initializer. It sorts mCheckList ascending in
     * place, so later readers see sorted checks, then maps each index into the current page's
     * list.
     */
    public ArrayList<ContentInfo> getCheckList() {
    	return new ArrayList<ContentInfo>() {
        	private static final long serialVersionUID = 1L;
			{
				Collections.sort(mCheckList);
				Iterator<Integer> ite = mCheckList.iterator();
				ArrayList<ContentInfo> everyCashInfoList = mCurrentEveryCashInfo.getContentListInCurrentPage();
				while(ite.hasNext()) {
					add(everyCashInfoList.get(ite.next().intValue()));
				}
			}
    	};
    }
    
    public ContentInfo getFileInfo(int index) {
    	return mCurrentEveryCashInfo.getContentListInCurrentPage().get(index);
    }
    
    /**
     * Sorts mCheckList descending in place, then adds the name of every entry of the current page
     * in page order, whatever its check state.
     */
    public ArrayList<String> getNameList() {
    	return new ArrayList<String>() {
        	private static final long serialVersionUID = 1L;
			{
				Collections.sort(mCheckList, new Comparator<Integer>() {
					public int compare(Integer lhs, Integer rhs) {
						return rhs.compareTo(lhs);
					}
				});
				Iterator<ContentInfo> ite = mCurrentEveryCashInfo.getContentListInCurrentPage().iterator();
				while(ite.hasNext()) {
					add(ite.next().getName());
				}
			}
    	};
    }
    
    public int getPhotoCount() {
    	if (mPhotoList == null) {
    		return 0;
    	}
    	return mPhotoList.size();
    }

   	/**
   	 * 写真リストのインデックスから全てのリストのインデックスを取得.
   	 *
   	 * @param num
   	 */
    public int getPhotoIndexOfAllList(int num) {
    	if (num >= mPhotoList.size()) {
    		num = mPhotoList.get(0);
    	} else if (num < 0) {
    		num = mPhotoList.get(mPhotoList.size() - 1);
    	} else {
        	num = mPhotoList.get(num);
    	}
       	return num;
    }

    public int getVideoIndexOfAllList(int num) {
       	num = mVideoList.get(num);
       	return num;
    }

    public int getAudioIndexOfAllList(int num) {
       	num = mAudioList.get(num);
       	return num;
    }
    
    /**
     * These reverse lookups return -1 when the full-list index is not of that media type.
     */
    public int getIndexOfPhotoList(int index) {
       	int num = mPhotoList.indexOf(index);
       	return num;
    }
    
    public int getIndexOfVideoList(int index) {
       	int num = mVideoList.indexOf(index);
       	return num;
    }
    
    public int getIndexOfAudioList(int index) {
       	int num = mAudioList.indexOf(index);
       	return num;
    }
    

    public ArrayList<ContentInfo> getAudioList() {
    	Log.d(TAG, "getAudioList");
    	ArrayList<ContentInfo> audio = new ArrayList<ContentInfo>();
    	for (int index : mAudioList) {
    		audio.add(mCurrentEveryCashInfo.getContentListInCurrentPage().get(index));
    	}
    	return audio;
    }
    
    public int getAudioCount() {
    	if (mAudioList == null) {
    		Log.e(TAG, "AudioList == null");
    		return 0;
    	}
    	Log.e(TAG, "AudioList.size() = " + mAudioList.size());
       	return mAudioList.size();
    }
    
    /*****
     * ディレクトリか
     */
    public Boolean isDirectory(int index) {
    	ContentInfo contentInfo = getContentInfo(index);
    	return contentInfo.isDirectory();
    }
    
	/**
	 * ディレクトリダウン.
	 */
	public CommandResponse downDirectory(int index) {
		index = convertIndexAllFile(index);
		ContentInfo contentInfo = getContentInfo(index);
		return (setPath(contentInfo));
	}
	
	public void setFileListDownDirectory(int index, ContentListInfo cacheInfo) {
		index = convertIndexAllFile(index);
		ContentInfo contentInfo = getContentInfo(index);
		Log.d(TAG, " **** contentInfo name : " + contentInfo.getName());
		Log.d(TAG, " **** contentInfo path : " + contentInfo.getPath());
		setFileList(contentInfo, cacheInfo);
	}
	
	/**
	 * ディレクトリアップ.
	 */
	public void upDirectory() {
		if (getContentInfoOfCurrentDirectory() != null) {
			Log.d(TAG, "upDirecroty : " + getContentInfoOfCurrentDirectory().getParentPath()); 
			Log.d(TAG, "mDirectoryTrace removeLast ");
			if (mDirectoryTrace.size() > 0) {
				mDirectoryTrace.removeLast();
			} 
			mCurrentEveryCashInfo = mDirectoryTrace.getLast();
			CommandResponse res = loadCurrentPage(); 
			ContentListInfo listInfo = res.getExtraAsContentListInfo();
			if (listInfo != null) {
				mediaInit(listInfo.contentList);
			}
			Log.d(TAG, "mDirectoryTrace getLast : " + getContentInfoOfCurrentDirectory().getPath());
		}
	}
	
	/**
	 * ディレクトリアップ.
	 */
	public int upDirectoryTraceEmtpy() {
		Log.d(TAG, "upDirectoryTraceEmtpy");
		mDirectoryTrace.clear();
		if (getContentInfoOfCurrentDirectory() != null) {
			File file = new File(getContentInfoOfCurrentDirectory().getParentPath());

			NasContentInfo contentInfo = new NasContentInfo(file.getName(), file.getPath(), true,
					false, 0L, 0, 0, 0);
			
			CommandResponse res = setPath(contentInfo);
			if (res.mResponseCode == 200) {
				setFileList(contentInfo, res.getExtraAsContentListInfo());
			}
			return res.mResponseCode;
		} else {
			return -1;
		}
	}
	
	public boolean hasDirectoryTrace() {
		return mDirectoryTrace.size() > 1 ? true : false;
	}
	
	/**
	 * Matches trace entries by path. Only the first match has its page cache cleared, and it is
	 * then refetched asynchronously.
	 */
	public void reload(ContentInfo contentInfo) {
		Log.d(TAG, "reload: " + contentInfo.getPath());
		String path = contentInfo.getPath();
		for (DirectoryInfo everyCashInfo : mDirectoryTrace) {
			if (everyCashInfo.mContentInfo.getPath().equals(path)) {
				Log.d(TAG, "reload: clear page cache map.");
				everyCashInfo.mPageCacheMap.clear();
				getSetPathResponse(everyCashInfo.mContentInfo, everyCashInfo);
				break;
			}
		}
	}
	
	public void reload() {
		getSetPathResponse(getContentInfoOfCurrentDirectory(), null);
	}
	
	/**
	 * The listing runs off the UI thread. onPostExecute compares by reference with whatever
	 * directory is current when it finishes, so if the user has moved elsewhere, the result goes
	 * to the given entry's cache instead of the screen.
	 */
	public void getSetPathResponse(final ContentInfo contentInfo, final DirectoryInfo everyCashInfo) {
		final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            CommandResponse res;

			@Override
			protected Void doInBackground(Void... params) {
				res = setPath(contentInfo);
				return null;
			}
            @Override
            protected void onPostExecute(Void result) {
            	if (contentInfo == getContentInfoOfCurrentDirectory()) {
            		handler_getSetPathResponse(res, getContentInfoOfCurrentDirectory(), null);
            	} else {
            		handler_getSetPathResponse(res, contentInfo, everyCashInfo);
            	}
            }
		};
		asyncTask.execute();
	}
     /**
      * When the directory is still current, the last trace entry is popped and setFileList pushes
      * a fresh one, so the depth stays the same but that entry's old page cache is lost. When it
      * is not current and no entry was given, the response is dropped.
      */
     private void handler_getSetPathResponse(CommandResponse res, ContentInfo contentInfo, DirectoryInfo everyCashInfo) {
		if (contentInfo == getContentInfoOfCurrentDirectory()) {
	    	if (res.isHttpOK()) {
	    		if (mDirectoryTrace.size() > 0) {
	    			mDirectoryTrace.removeLast();
	    		}
	    		setFileList(getContentInfoOfCurrentDirectory(), res.getExtraAsContentListInfo());
	    	}
		} else if (everyCashInfo != null) {
			try {
				// The response is stored under the entry's current page number; any exception is
				// printed and swallowed.
				int page = everyCashInfo.mCurrentPage;

				if (res.isHttpOK()) {
					everyCashInfo.setPageCache(page, res.getExtraAsContentListInfo());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * ファイルリストURL要素をチェック.
	 */
	private void checkShareContent(ArrayList<ContentInfo> aryContentInfo) {
		Log.d(TAG, "checkShareContent() call.");
		ArrayList<ContentInfo> mExtra = (ArrayList<ContentInfo>)mStorage.getProtocol().getSharedList().mExtra;
	}

	/**
	 * ルートにディレクトリのリロード.
	 */
	public CommandResponse reloadRootDirectory() {
		this.clearDirectoryTrace();
		if (mStorage != null) {
			ContentInfo contentInfo = mStorage.getRootContentInfo();
			CommandResponse res = setPath(contentInfo);
			this.setFileList(contentInfo, res.getExtraAsContentListInfo());
			return res;
		} else {
			return null;
		}
	}
	
	public String getDirPath() {
    	if (getContentInfoOfCurrentDirectory() != null) {
    		return getContentInfoOfCurrentDirectory().getPath();
    	} else {
    		return "";
    	}
	}
	
	/**
	 * Your not root directry?
	 * @return	root 	: 1
	 * 			no root : 0
	 * 			no current directory : -1
	 */
	public int isTopDirectory() {
		// A null parent path marks the storage root.
		if (mCurrentEveryCashInfo != null && getContentInfoOfCurrentDirectory() != null) {
			if (getContentInfoOfCurrentDirectory().getParentPath() == null) {
				return TOP_DIRECTORY;
			} else {
				return NOT_TOP_DIRECTORY;
			}
		} else {
			return ERROR;
		}
	}
	
	/**
	 * カレントディレクトリのパスを取得.
	 */
	public String getCurrentFullPath() {
		if (getContentInfoOfCurrentDirectory() != null) {
			return getContentInfoOfCurrentDirectory().getPath();
		} else {
			return "";
		}
	}
	
	/**
	 * フルパスを取得.
	 */
	public File getCurrentFullFilePath( ) {
		if (getContentInfoOfCurrentDirectory() != null) {
			return new File(getContentInfoOfCurrentDirectory().getPath());
		} else {
			return null;
		}
	}
	public ContentInfo getContentInfoOfCurrentDirectory() {
		if (mCurrentEveryCashInfo != null) {
			return mCurrentEveryCashInfo.mContentInfo;
		} else {
			return null;
		}
	}
	
	public DirectoryInfo getCurrentDirectory() {
		return mCurrentEveryCashInfo;
	}
	
	public String getCurrentDirNameStorageName() {
		if (getContentInfoOfCurrentDirectory() != null) {
			Log.d(TAG, "getCurrentDirNameStorageName : " + getContentInfoOfCurrentDirectory().getPath());
				String currentDir = getContentInfoOfCurrentDirectory().getName();
				if (currentDir == null) {
					currentDir = mStorage.getShowName();
				}
				Log.d(TAG, "getCurrentDirName : " + currentDir);

				return currentDir;
		} else {
			return "";
		}
	}
	
	/**
	 * Returns null at the root, the storage's display name when the parent is the storage root
	 * path, and otherwise the last segment of the parent path (a parent of "/a/photos" gives
	 * "photos").
	 */
	public String getParentDirNameStorageName() {
		if (getContentInfoOfCurrentDirectory() != null) {
			if (getContentInfoOfCurrentDirectory().getParentPath() == null) {
				return null;
			} else if (getContentInfoOfCurrentDirectory().getParentPath().equals(mStorage.getRootPath())) { 
				return mStorage.getShowName();
			} else {
				String parentDir = new File(getContentInfoOfCurrentDirectory().getParentPath()).getName();					
				return parentDir;
			}
		} else {
			return "";
		}
	}
	
	
	/**
	 * Pairs each audio entry's lower-cased extension with its size: "Song.MP3" has its last dot at
	 * 4, so substring(5) gives "mp3". A name with no dot gives -1 + 1 = 0, so the whole name is
	 * used.
	 */
	public ArrayList<Pair<String, Long>> getFileSize() {
		ArrayList<ContentInfo> list = mCurrentEveryCashInfo.getContentListInCurrentPage();
		ArrayList<Pair<String,Long>> sizeArrayList = new ArrayList<>();
		for(int count = 0; count < mAudioList.size(); count++) {
			String name = list.get(mAudioList.get(count)).getName();
			int idx = name.lastIndexOf(".");
			sizeArrayList.add(new Pair<String, Long>(name.toLowerCase(Locale.ROOT).substring(idx+1),
					list.get(mAudioList.get(count)).getSize()));
		}
		return sizeArrayList;
	}
	
	/**
	 * Changes the directory of the existing current entry in place and does nothing when there is
	 * none; its cached pages are not touched.
	 */
	public void setCurrentDirectory(ContentInfo contentInfo) {
		if (mCurrentEveryCashInfo != null) {
			mCurrentEveryCashInfo.mContentInfo = contentInfo;
		}
	}

	/**
	 * 画像を取得.
	 *
	 * @param index 画像のインデックス
	 */
	public ContentInfo getImageData(int index, DownLoadCallback downLoadCallback)
			throws IndexOutOfBoundsException {
		Log.d(TAG, "getImageData : index = " + index);
		index = convertIndexAllFile(index);
		ContentInfo info = getContentInfo(index);
		if (info.getMediaIndexNumber() >= 0 && info.getContentType() == ContentType.IMAGE) {
			ImageData.setImage(info.getMediaIndexNumber());
			mImageGalleryDownloadManager.addThumbQueue(info, downLoadCallback, mStorage.getProtocol()); //DOWNQUEUE追加
		}
		return info;
	}


	public ContentInfo getOriginalImageData(int index, DownLoadCallback downLoadCallback) {
		Log.d(TAG, "getOriginalImageData : index = " + index);
		index = convertIndexAllFile(index);
		ContentInfo info = getContentInfo(index);
		if (info.getMediaIndexNumber()  >= 0 && info.getContentType() == ContentType.IMAGE) {
			ImageData.setImage(info.getMediaIndexNumber());
			mImageGalleryDownloadManager.addOrigQueue(info, downLoadCallback, mStorage.getProtocol()); //DOWNQUEUE MainQueue
		}
		return info;
	}

	/**
	 * サムネイル取得.
	 */
	public ContentInfo getThumbnailData(int num, DownLoadCallback downLoadCallback)
			throws IndexOutOfBoundsException {
		// Positions outside the cache window return null and start nothing. TIME_CATEGORY entries
		// also get thumbnails, and entries that already have one are not queued again.
		if (isVisibleItem(num)) {
			int index = convertIndexAllFile(num);
			ContentInfo info = getContentInfo(index);

			if (mIdling && info != null &&
					(info.getContentType() == ContentType.IMAGE
							|| info.getContentType() == ContentType.TIME_CATEGORY) && !info.hasThumbnail()) {
				mThumbnailManager.add(info, downLoadCallback, "L", mStorage.getProtocol(), THUMBGRID_VIEW);
			}
			return info;
		} else {
			return null;
		}
	}

	/**
	 * タイル取得.
	 */
	public ContentInfo getTileData(int num, DownLoadCallback downLoadCallback)
			throws IndexOutOfBoundsException {
		if (isVisibleItem(num)) {
			int index = convertIndexAllFile(num);
			ContentInfo info = getContentInfo(index);

			// The thumbnail is cleared before a tile is queued. Unlike getThumbnailData, this step
			// reads info without a null check.
			if (mIdling && info.getContentType() == ContentType.IMAGE && !info.hasTile()) {
				info.clearThumbnail();
				mThumbnailManager.add(info, downLoadCallback, "L", mStorage.getProtocol(), TILEGRID_VIEW);
			}
			return info;
		} else {
			return null;
		}
	}
	
	public ContentType getMediaType(int position) throws IndexOutOfBoundsException {
		Log.e(TAG, "getMediaType : index = " + position);
		// Reads whichever entry is in the slot now, with no number check or refresh; position 0
		// reads slot 0, not slot MEDIA_SIZE.
		ContentType type = mMedias.get(position %  MEDIA_SIZE).getContentType();
		return type;
	}
	
	/**
	 * The slot cache is refreshed lazily. With MEDIA_SIZE 100, position 250 uses slot 50; if that
	 * slot holds another number, the entry is rebuilt from the current page and written back. On
	 * an index error it returns null, or the stale slot entry if only the page lookup failed.
	 */
	public ContentInfo getContentInfo(int position) throws IndexOutOfBoundsException {
		ContentInfo info = null;
		try {
			if (position == 0) {
				info = mMedias.get(MEDIA_SIZE);
			} else {
				info = mMedias.get(position %  MEDIA_SIZE);
			}
			
			if (info.getNumber() != position) {
				int index;
				info = new NasContentInfo(mContext, position, 
						mCurrentEveryCashInfo.getContentListInCurrentPage().get(position));
				// Only image entries get their media index restored on rebuild; audio and video
				// entries keep the constructor's value.
				if (mPhotoList.contains(position)) {
					index = getIndexOfPhotoList(position);
 					info.setMediaIndexNumber(index);
				} 
				if (position == 0) {
					mMedias.set(MEDIA_SIZE, info);
				} else {
					mMedias.set(position %  MEDIA_SIZE, info);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "IndexOutOfBoundsException");
		}
		return info;
	}
	
	public boolean contains(ContentInfo info) {
		boolean isContain = mMedias.contains(info);
		return isContain;
	}
	
	/**
	 * Centres a MEDIA_SIZE-wide window on the visible rows: with MEDIA_SIZE 100, position 40 and
	 * 20 visible rows, the margin is (100-20)/2 = 40, so the window is [0, 100).
	 */
	public void setVisiblePosision(int position, int visibleCount) {
		mCacheStart = position - (MEDIA_SIZE - visibleCount) / 2;
		mCacheEnd = position + visibleCount + (MEDIA_SIZE - visibleCount) / 2;
		resetVisiblePosision();
	}
	
	public void resetVisiblePosision() {
		// Shifts the window back so it ends at the item count: with [0,100) and a count of 70,
		// start becomes -30 and end becomes 70.
		if (mCacheEnd >= getCount()) {
			mCacheStart = mCacheStart - (mCacheEnd - getCount());
			mCacheEnd = getCount();
		}
	}

	private boolean isVisibleItem(final int index) {
		if (mCacheStart <= index && mCacheEnd > index) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Maps a full-list index to its position in the filtered list (-1 when absent); in ALL_FILE
	 * the index is unchanged.
	 */
	public int convertIndex(int index) {
		switch(mListState) {
		case IMAGE:
			index = mPhotoList.indexOf(index);
			break;
		case MOVIE:
			index = mVideoList.indexOf(index);
			break;
		case MUSIC:
			index = mAudioList.indexOf(index);
			break;
		}
		return index;
	}

	/**
	 * The inverse of convertIndex: a filtered position becomes a full-list index, and an
	 * out-of-range position throws.
	 */
	public int convertIndexAllFile(int index) {
		switch(mListState) {
			case IMAGE:
				index = mPhotoList.get(index);
				break;
			case MOVIE:
				index = mVideoList.get(index);
				break;
			case MUSIC:
				index = mAudioList.get(index);
				break;
		}
		return index;
	}
	
 	/**
 	 * サムネイル・タイルの取得を行うかどうか
 	 */
	public void setEnable(boolean flag) {
		mIdling = flag;
	}
	
	public boolean isCheckedDirectory() {
		
		Iterator<Integer> ite = mCheckList.iterator();
		boolean isDirectory = false;
		ArrayList<ContentInfo> contentList = mCurrentEveryCashInfo.getContentListInCurrentPage();
		while(ite.hasNext()) {
			if (contentList.get(ite.next()).isDirectory()) {
				isDirectory = true;
				break;
			}
		}
		return isDirectory;
	}
	
	/**
	 * Frees cached data for window positions more than 5 away from the window's midpoint: with
	 * [0,100) the midpoint is 50, so positions below 45 or above 55 are purged. Negative starts
	 * are clamped to 0.
	 */
	public void purge() {
		for (int count = Math.max(mCacheStart, 0); count < mCacheEnd; count++) {
			if ((mCacheStart + mCacheEnd) / 2 + 5 < count
				|| (mCacheStart + mCacheEnd) / 2 - 5 > count) {
				ContentInfo info = getContentInfo(convertIndexAllFile(count));
				if (info != null) {
					info.purge();
				}
			}
		}
	}
	
	public void setListState(ListState listState) {
		this.mListState = listState;
	}
	
	public ListState getListState() {
		return mListState;
	}

	public ListState getDefultListState() {
		return mStorage.getDefaultListState();
	}
	
	/**
	 * Like convertIndexAllFile, but photo positions wrap around through getPhotoIndexOfAllList.
	 */
	protected int getCurrentMediaIndex(int index) {
    	switch(mListState) {
				case IMAGE :
    			index = getPhotoIndexOfAllList(index);
    			break;
    		case MUSIC :
    			index = getAudioIndexOfAllList(index);
    			break;
    		case MOVIE :
    			index = getVideoIndexOfAllList(index);
    			break;
    		case ALL_FILE :
    			break;
    		default :
    			index = 0;
    	}
    	return index;
	}

}
