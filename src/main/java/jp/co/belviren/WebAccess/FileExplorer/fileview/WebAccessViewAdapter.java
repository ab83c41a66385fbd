/*
 * Base adapter that sizes a list or grid from a ContentProvider data manager and also listens to
 * its scrolling. Scroll callbacks record the visible window and pass it to the manager.
 * Scroll-state changes switch the manager's loading on only when scrolling stops, then refresh the
 * views. Subclasses build their rows in getView and use setImage to pick a thumbnail or type icon;
 * setBackgroundColor and checkReuseableView mark checked items through a Boolean view tag. The
 * data manager must be set before any count, scroll or check call, since each dereferences it.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.downloader.DownLoadCallback;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 *
 * AbsListViewアダプタ
 * ContentProviderから返却される情報を表示する。
 * 本アダプタ経由で表示を行う場合、このアダプタを継承するアダプタはOnScrollListenerの
 * コールバックは設定してはならない。
 * 本アダプタのコールバックを利用することになる。
 * 本アダプタを利用する場合の表示はgetView()をOverRideする。
 */
public class WebAccessViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /** コンテキスト */
    protected Context mContext;
    /** リアルデータ */
    protected ContentProvider mMediaDataManager;

    /** サムネイルダウンロード完了コールバック */
    protected DownLoadCallback mDownLoadCallback;

    /** タグ */
    static final String TAG = "WebAccessViewAdapter";

    /** 先頭表示位置 */
    private int mFirstVisibleItem;

    /** 表示アイテム数 */
    private int mVisibleItemCount;

    /**
     * Only the context is stored; the data manager and download callback arrive later through
     * their setters.
     */
    public WebAccessViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * 表示するアイテムの数を返す
     * @return 表示するアイテム数
     */
    public int getCount(){
        return mMediaDataManager.getCount();
    }

    /**
     * 表示するアイテムを返す
     * 常にnullを返す。
     *
     * @param position グリッドの位置
     * @return　null
     */
    public Object getItem(int position){
        // Always null, so item data has to be fetched from the data manager by position instead.
        return null;
    }

    /**
     * 表示するアイテムのIDを返す
     *
     * @param position グリッドの位置
     * @return    アイテムのID
     */
    public long getItemId(int position){
        // The position doubles as the ID, so IDs only stay stable while the list order does not
        // change.
        return position;
    }



    /** メディアデータファクトリー設定
     *
     * @param mediaDataManager
     */
    public void setMediaDataManager(ContentProvider mediaDataManager){
        mMediaDataManager = mediaDataManager;
    }

    /**
     * Kept for subclasses to hand to the data manager when requesting tile data.
     */
    public void setDownLoadCallback(DownLoadCallback callback) {
        mDownLoadCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Subclasses override this; the base class returns no view.
        return null;
    }

    /**
     * スクロールイベント
     * 当イベントを利用したい場合、OnScrollListenerは当ViewAdapterでのみ実装するのが望ましい
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Scroll reports from a hidden view are ignored, so a list that is not shown cannot move
        // the manager's visible window.
        if (view.getVisibility() == View.VISIBLE) {

            //表示範囲の位置リセット
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;

            setVisiblePosision();
        }
    }

    /**
     * 表示範囲をメディアデータに通知する
     */
    public void setVisiblePosision() {
        //表示範囲設定
        mMediaDataManager.setVisiblePosision(mFirstVisibleItem, mVisibleItemCount);

    }

    /**
     *
     * @param view
     * @param scrollState
     * SCROLL_STATE_IDLE の場合のみ読み込みを有効にし、表示を更新する
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading is enabled only at rest; during touch scrolling or a fling the manager is
        // disabled, and returning to idle triggers a refresh so the views pick up content loaded
        // for the new window.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            mMediaDataManager.setEnable(true);
            try {
                // An IllegalStateException from the refresh is printed and dropped, so the scroll
                // callback returns normally.
                notifyDataSetChanged();
            } catch (IllegalStateException execption){
                execption.printStackTrace();
            }

        } else {
            mMediaDataManager.setEnable(false);
        }
    }


    /**
     * アイテム置換処理
     * @param imageView
     * @param data
     */
    protected ImageView setImage(ImageView imageView, ContentInfo data) {
        if (data != null) {
            // Directories get the folder icon, except time-category entries, which go on to the
            // switch so they can show their thumbnail.
            if (data.isDirectory() && data.getContentType() != ContentInfo.ContentType.TIME_CATEGORY) {
                imageView.setImageResource(R.drawable.ic_folder);
            } else {
                // Only TIME_CATEGORY and IMAGE use a loaded thumbnail; the other listed types
                // always get a fixed icon by type, and unlisted types get the generic one.
                switch (data.getContentType()) {
                case TIME_CATEGORY :
                    if (data.getThumbnail() != null) {
                        imageView.setImageDrawable(data.getThumbnail());
                    } else {
                        imageView.setImageResource(R.drawable.ic_generic);
                    }
                    break;
                case IMAGE :
                    if (data.getThumbnail() != null) {
                        imageView.setImageDrawable(data.getThumbnail());
                    } else {
                        // An image without a loaded thumbnail shows the ic_heif drawable.
                        imageView.setImageResource(R.drawable.ic_heif);
                    }
                break;
                case AUDIO :
                case AUDIO_PLAY :
                    imageView.setImageResource(R.drawable.ic_audio);
                    break;
                case DOCUMENT :
                    imageView.setImageResource(R.drawable.ic_document);
                    break;
                case PRESENTATION :
                    imageView.setImageResource(R.drawable.ic_presentation);
                    break;
                case SPREADSHEET :
                    imageView.setImageResource(R.drawable.ic_spreadsheet);
                    break;
                case RTF :
                    imageView.setImageResource(R.drawable.ic_rtf);
                    break;
                case MOVIE :
                case MOVIE_PLAY :
                    imageView.setImageResource(R.drawable.ic_movie);
                    break;
                case TEXT :
                    imageView.setImageResource(R.drawable.ic_text_plain);
                    break;
                case ARCHIVE :
                    imageView.setImageResource(R.drawable.ic_archive);
                    break;
                case HTML :
                    imageView.setImageResource(R.drawable.ic_html);
                    break;
                case BITTORRENT :
                    imageView.setImageResource(R.drawable.ic_bittorrent);
                    break;
                default :
                    imageView.setImageResource(R.drawable.ic_generic);
                    break;
                }
            }
        } else {
            // A null entry shows the generic icon.
            imageView.setImageResource(R.drawable.ic_generic);
        }
        return  imageView;
    }

    /**
     * リサイクルチェック
     * @param view
     * @return true : リサイクル可能
     */
    protected boolean checkReuseableView(View view) {
        // Reads the Boolean tag written by setBackgroundColor: a view tagged false (unchecked)
        // returns true, a view tagged true (checked) returns false, and a null view returns false.
        if (view == null) {
            return false;
        } else if(!((Boolean)view.getTag()).equals(true)) {
            // ビューがリサイクルOKの場合
            return true;
        }
        return false;
    }

    /**
     * チェック時の背景設定
     * @param position
     */
    protected View setBackgroundColor(View view, int position) {
         if (mMediaDataManager.getCheck(position)) {
             // Settings are reloaded for each checked row so the highlight follows the current
             // background setting: a nonzero value uses the light colour, zero uses the dark one.
             WebAccessApplication.loadSettings(mContext);

             if(0 != WebAccessApplication.getAppSetting().getBackground() ){
                 view.setBackgroundColor(
                         mContext.getResources().getColor(R.color.select_item_color_light));
             } else {
                 view.setBackgroundColor(
                         mContext.getResources().getColor(R.color.select_item_color_dark));
             }
            // The true tag marks the view as checked for checkReuseableView.
            view.setTag(true);
         } else {
             // Colour 0 is fully transparent, clearing any highlight left on a recycled view.
             view.setBackgroundColor(0);
             view.setTag(false);
         }
        return view;
    }

    /**
     * リソースの再取得のためContextの設定
     */
    public void setContext(Context context) {
        // Replaces the context used for resources and for creating new views.
        mContext = context;
    }

    /**
     * リロード時の位置、アイテム数の初期化<br>
     * 注意：必ずリロード時に開始する前に呼び出すこと
     */
    public void initVisibleItemNumbers() {
        // Resets the window to start at item 0 and span MEDIA_SIZE items; it is not pushed to the
        // manager until setVisiblePosision runs or the next scroll report arrives.
        mFirstVisibleItem = 0;
        mVisibleItemCount = mMediaDataManager.MEDIA_SIZE;
    }



}
