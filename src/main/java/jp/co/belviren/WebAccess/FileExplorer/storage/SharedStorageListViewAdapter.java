/*
 * Fills a list view with one row per shared NAS storage entry. The owner builds it with an
 * Activity and calls init() and setListener(). It then hands over the data with
 * setSharedStorageList(), and getView reads that list by position. Each row shows three things: an
 * icon chosen from the extension of the shared path's last segment, a label with the storage name
 * (or DNS name) above the folder name, and a delete button. The delete button is visible only
 * while the listener reports EDIT state, and a tap passes the row position back to the listener.
 * Text colour follows the app background setting, and the scroll callbacks do nothing.
 */
package jp.co.belviren.WebAccess.FileExplorer.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class SharedStorageListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener{

	/** ログ出力用タグ */
	private static String TAG = SharedStorageListViewAdapter.class.getSimpleName();
	
	/** Activity 参照 */
	private Activity mActivity;
	
	/** LayoutInflater */
	private LayoutInflater					mLayoutInflater;

	/** 共有ストレージデータリスト */
	private ArrayList<Storage>	mSharedStorageList;
	
	/** イベント通知リスナー */
	private NasShareListViewListener mListener;
	
	
	/**
	 * コンストラクタ
	 * @param activity Activity　参照
	 */
	public SharedStorageListViewAdapter(Activity activity)
	{
		Log.d(TAG, "NasShareListViewAdapter");
		mActivity = activity;
	}
	
	
	/**
	 * 初期化を行う
	 */
	public void init()
	{
		// Must run before the first getView, because rows with no recycled view are inflated
		// through mLayoutInflater.
		mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * イベント通知リスナー設定
	 * @param listener リスナー
	 */
	public void setListener(NasShareListViewListener listener)
	{
		mListener= listener;
	}
	
	/**
	 * 表示する共有ストレージデータリスト設定
	 * @param storageList 共有ストレージデータリスト
	 */
	public void setSharedStorageList(final ArrayList<Storage> storageList)
	{
		// The list is kept by reference, so later changes by the caller show up on the next
		// redraw.
		mSharedStorageList = storageList;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before any data arrives.
		return (mSharedStorageList == null ? 0 : mSharedStorageList.size());
	}

	@Override
	public Object getItem(int position) {
		// Always null; getView reads entries straight from mSharedStorageList instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id points to a different entry once the list
		// changes.
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given, and every widget below is set again, so nothing
		// from the previous entry remains.
		View viewItem = convertView;
		if (viewItem == null) {
			viewItem = mLayoutInflater.inflate(R.layout.nas_list, null);
		}
		Storage nas = mSharedStorageList.get(position);
		ImageView mImageView = (ImageView)viewItem.findViewWithTag("image");
		// Any exception while picking the icon is caught inside getFileIcon and only printed.
		getFileIcon(nas, mImageView);
		
		TextView mTextView = (TextView)viewItem.findViewWithTag("text");
		// A null entry shows a not-found message in place of the label.
		if (nas != null) {
			mTextView.setText(getStorageInfoText(nas));
		} else {
			Log.w(TAG, "Nas Data Not Found. position = " + position);
			mTextView.setText(mActivity.getResources().getText(R.string.notification_download_error_not_found));
		}
		// getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
		// a second time.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.default_textsize));
		
		Log.d(TAG,"mTextView:"+mTextView.getText());
		
		// 背景色を読み込む。
		WebAccessApplication.loadSettings(mActivity);
		// Settings are reloaded for each row, so a changed background takes effect on the next
		// redraw; any nonzero value uses the light-background text colour and zero uses the dark
		// one.
		int bgColorId = WebAccessApplication.getAppSetting().getBackground();
		
		if (bgColorId != 0) {
			mTextView.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));
		} else {
			mTextView.setTextColor(mActivity.getResources().getColor(R.color.background_dark_main_text_color));
		}
		ImageView deleteImage = (ImageView)viewItem.findViewWithTag("delete");
		// Needs setListener() to have been called; INVISIBLE rather than GONE keeps the button's
		// space so the label does not shift between modes.
		if (mListener.getViewState() == StorageViewController.StorageViewState.EDIT) {
			Log.e(TAG, "ViewState = EDIT");
			deleteImage.setVisibility(View.VISIBLE);
		} else {
			Log.e(TAG, "ViewState = NORMAL");
			deleteImage.setVisibility(View.INVISIBLE);
		}
		// The click handler is replaced on each bind, so a recycled row reports its current
		// position, not an old one.
		deleteImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onClickNasShareDelete(position);
			}
		});
		return viewItem;
	}
	
	/**
	 * Storageから表示用の情報テキストを取得する。
	 * @param storage
	 * @return 情報テキスト
	 */
	private String getStorageInfoText(final Storage storage)
	{
		// Every entry is cast to Nas, so any other Storage subtype throws ClassCastException here.
		// The label is two lines. The first line is the storage name, or the DNS name when the
		// storage name is empty. The second line is a space plus the last path segment, e.g. name
		// "Office" with path ".../share/photos" gives "Office\n photos".
		Nas nas = (Nas)storage;
		String path = FileUtil.decodePath(nas.getNasSharedStoragePathForDisplay(), "UTF-8");
		
		StringBuilder ret = new StringBuilder();
		if ("".equals(storage.getStorageName())) {
			ret.append(nas.getDnsName()).append("\n");
		} else {
			ret.append(storage.getStorageName()).append("\n");
		}
		ret.append(" ").append(new File(path).getName());

		return ret.toString();
	}
	

	/**
	 * ファイルアイコンを取得
	 * @param file ファイルデータ
	 * @param icon アイコンイメージ
	 */
	private void getFileIcon(Storage file, ImageView icon) {
		try {
			// Failures anywhere in this block, including the cast, reach the outer catch and leave
			// the icon as it was.
			String path = FileUtil.decodePath(((Nas)file).getNasSharedStoragePathForDisplay(), "UTF-8");
			File targetFile = new File(path);
			String name = targetFile.getName();
			
			if (name == null) {
				icon.setImageResource(R.drawable.ic_generic);
				return;
			}
			
			String mime_type = "";
			try {
				// The name is split on a literal dot and the last part is taken, e.g. "report.PDF"
				// gives "PDF". A name without a dot, such as "photos", yields one element and so
				// an empty extension. "a." also gives one element, because split drops the
				// trailing empty part.
				String[] mime_split = name.split(Pattern.quote("."));
				if (mime_split.length >= 1) {
					Log.d(TAG, "mime_split:" + mime_split[mime_split.length-1]);
					mime_type = (mime_split.length == 1) ? "" : mime_split[mime_split.length-1];
				}
			} catch (Exception e) {
	    	}
			
			// The arrays are tried in a fixed order and the first match wins, so an extension
			// listed in two arrays gets the earlier icon. A known extension with no match shows
			// the generic icon, and an empty extension shows the folder icon.
			if (mime_type != null && !mime_type.equals("")) {
				if (checkMediaType(R.array.mediatype_list_archive, mime_type)) {
            		icon.setImageResource(R.drawable.ic_archive);
            	} else if (checkMediaType(R.array.mediatype_list_audio, mime_type)) {
            		icon.setImageResource(R.drawable.ic_audio);
            	} else if (checkMediaType(R.array.mediatype_list_audio_playable, mime_type)) {
            		icon.setImageResource(R.drawable.ic_audio);
            	} else if (checkMediaType(R.array.mediatype_list_bittorrent, mime_type)) {
            		icon.setImageResource(R.drawable.ic_bittorrent);
            	} else if (checkMediaType(R.array.mediatype_list_document, mime_type)) {
            		icon.setImageResource(R.drawable.ic_document);
            	} else if (checkMediaType(R.array.mediatype_list_html, mime_type)) {
            		icon.setImageResource(R.drawable.ic_html);
            	} else if (checkMediaType(R.array.mediatype_list_movie, mime_type)) {
            		icon.setImageResource(R.drawable.ic_movie);
            	} else if (checkMediaType(R.array.mediatype_list_movie_playable, mime_type)) {
            		icon.setImageResource(R.drawable.ic_movie);
            	} else if (checkMediaType(R.array.mediatype_list_presentation, mime_type)) {
            		icon.setImageResource(R.drawable.ic_presentation);
            	} else if (checkMediaType(R.array.mediatype_list_rtf, mime_type)) {
            		icon.setImageResource(R.drawable.ic_archive);
            	} else if (checkMediaType(R.array.mediatype_list_spreadsheet, mime_type)) {
            		icon.setImageResource(R.drawable.ic_spreadsheet);
            	} else if (checkMediaType(R.array.mediatype_list_text_plain, mime_type)) {
            		icon.setImageResource(R.drawable.ic_text_plain);
            	} else if (checkMediaType(R.array.mediatype_list_image, mime_type)) {
            		icon.setImageResource(R.drawable.ic_heif);
            	}
	             else {
            		icon.setImageResource(R.drawable.ic_generic);
            	}
			} else {
				icon.setImageResource(R.drawable.ic_folder);
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * メディアタイプチェック
	 * @param array_res 配列リソース
	 * @param mime_type MIMEタイプ
	 * @return true:一致するMIMEタイプあり false:一致するMIME無し
	 */
	protected boolean checkMediaType(int array_res, String mime_type) {
    	// The array is loaded from resources on every call. The comparison ignores case, so "PDF"
    	// matches "pdf", and entries are expected without the leading dot.
    	String[] mime_array = mActivity.getResources().getStringArray(array_res);
    	for (int i = 0; i < mime_array.length; i++) {
    		if(mime_array[i].equalsIgnoreCase(mime_type))
    			return true;
    	}
    	return false;
    }
	/**
	 * イベント通知リスナー
	 *
	 */
    public interface NasShareListViewListener
    {
    	/**
    	 * Called with the position of the row whose delete button was tapped; getViewState is
    	 * queried once per getView.
    	 */
    	void  onClickNasShareDelete(int position);
    	/**
    	 * 現在の表示状態を取得する
    	 * @return enum
    	 */
    	StorageViewController.StorageViewState getViewState();
    }
}
