/*
 * Carries one page of a directory listing together with its page number and paging totals. The
 * default constructor gives an empty page with all totals zero.
 */
package jp.co.belviren.WebAccess.FileExplorer.data;

import java.util.ArrayList;

public class ContentListInfo {
    public final ArrayList<ContentInfo> contentList;
    public final int page;
    public final int totalcount;
    public final int totalpage;

    public ContentListInfo() {
        this.contentList = new ArrayList<ContentInfo>();
        this.page = 0;
        this.totalpage = 0;
        this.totalcount = 0;
    }

    /**
     * The parameter order is page, totalpage, totalcount, unlike the field order. The list is
     * stored by reference, not copied.
     */
    public ContentListInfo(
            ArrayList<ContentInfo> contentList,
            int page,
            int totalpage,
            int totalcount) {
        this.contentList = contentList;
        this.page = page;
        this.totalcount = totalcount;
        this.totalpage = totalpage;
    }

    public int size() {
        return contentList.size();
    }
}
