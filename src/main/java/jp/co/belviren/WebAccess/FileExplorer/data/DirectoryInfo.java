/*
 * Tracks one open directory and caches its listing pages by page number. The constructor seeds the
 * cache with the first page received and takes the current page and totals from it. Later pages
 * are added with setPageCache. The current-page getters only work when the page at mCurrentPage
 * has been cached.
 */
package jp.co.belviren.WebAccess.FileExplorer.data;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

public class DirectoryInfo {
    public ContentInfo mContentInfo;
    public SparseArray<ContentListInfo> mPageCacheMap;
    public int mCurrentPage;
    public int mTotalPage;
    public int mTotalCount;

    private static String TAG = "DirectoryInfo";

    public DirectoryInfo(ContentInfo item, ContentListInfo contentListInfo) {
        this.mContentInfo = item;

        this.mCurrentPage = contentListInfo.page;
        this.mTotalPage = contentListInfo.totalpage;
        this.mTotalCount = contentListInfo.totalcount;
        // The constructor's own page is cached under its page number, so the current-page getters
        // work straight after construction.
        setPageCache(mCurrentPage, contentListInfo);
        Log.v(TAG, "DirectoryInfo: path: " + this.mContentInfo.getPath());
        Log.v(TAG, "DirectoryInfo: page: " + this.mCurrentPage);
        Log.v(TAG, "DirectoryInfo: count: " + contentListInfo.size());
        Log.v(TAG, "DirectoryInfo: totalCount: " + this.mTotalCount);
        Log.v(TAG, "DirectoryInfo: totalPage: " + this.mTotalPage);
    }

    /**
     * The map is created on first use. A page that is already cached is replaced.
     */
    public void setPageCache(int page, ContentListInfo contentListInfo) {
        if (mPageCacheMap == null) {
            mPageCacheMap = new SparseArray<ContentListInfo>();
        }
        mPageCacheMap.put(page, contentListInfo);
    }

    /**
     * Returns null for a page that has not been cached.
     */
    public ContentListInfo getPageCache(int page) {
        return mPageCacheMap.get(page);
    }

    public ContentListInfo getCurrentPageCache() {
        return getPageCache(mCurrentPage);
    }

    /**
     * mCurrentPage is public, so if it is changed to a page that is not cached, the lookup returns
     * null and this dereference fails.
     */
    public ArrayList<ContentInfo> getContentListInCurrentPage() {
        return getPageCache(mCurrentPage).contentList;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

}
