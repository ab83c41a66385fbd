/*
 * Fills a list view with one row per registered storage entry, and every entry is handled as a
 * Nas. The owner builds it with an Activity and calls init(context) and setListener() before rows
 * are drawn, then hands over the data with setStorageList(). While binding a row, getView also
 * rewrites an older "host:port" DNS name into separate host and port fields and saves the entry.
 * It then builds a label from the show name and either the storage name or the host, port and
 * path. Text colour follows the app background setting, and a delete button is shown in EDIT state
 * and reports the row position to the listener.
 */
package jp.co.belviren.WebAccess.FileExplorer.storage;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class StorageListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener{

	private static String					TAG = StorageListViewAdapter.class.getSimpleName();

	/** LayoutInflater */
	private LayoutInflater					mLayoutInflater;
	/** コンテキスト */
	private Context							mContext;
	/** アイコンのリスト */
	private TypedArray					mCloudStorIconList;
	/** Activity */
	private Activity mActivity;
	/** ストレージデータリスト(表示用) */
	private ArrayList<Storage>	mShowStorageList;
	
	/** イベント通知リスナー */
	private StorageListViewListener mListener;
	
	/**
	 * コンストラクタ
	 * @param activity Activity
	 */
	public StorageListViewAdapter(Activity activity)
	{
		Log.d(TAG, "StorageListViewAdapter");
		mActivity = activity;
	}
	
	
	/**
	 * 初期化を行う
	 * @param context コンテキスト
	 */
	public void init(Context context)
	{
		mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context given here is used to load row icons, while inflation uses the Activity.
		mContext		= context;
	}
	
	/**
	 * イベント通知リスナー設定
	 * @param listener リスナー
	 */
	public void setListener(StorageListViewListener listener)
	{
		mListener= listener;
	}
	
	/**
	 * 表示するストレージデータリスト設定
	 * @param storageList ストレージデータリスト
	 */
	public void setStorageList(final ArrayList<Storage> storageList)
	{
		mShowStorageList = storageList;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return (mShowStorageList == null ? 0 : mShowStorageList.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 Log.v(TAG, "getView()");	
		View viewItem = convertView;
		if (viewItem == null) {
			viewItem = mLayoutInflater.inflate(R.layout.nas_list, null);
		}
		Storage storage = mShowStorageList.get(position);
		ImageView mImageView = (ImageView)viewItem.findViewWithTag("image");
		
		// アイコンを縮小表示する。
		mImageView.setScaleY(0.85f);
		// Shrinks the icon to 85% in both directions.
		mImageView.setScaleX(0.85f);
		
		// 取得したStorageのアイコン種類データよりアイコンを設定する。
		final String iconName = storage.getIconName();
		// A null or empty icon name falls back to the key "anyone".
		String setIconName = iconName;
		if (iconName == null || iconName.equals("")) {
			setIconName = "anyone";
		}
		mImageView.setImageDrawable(
				WebAccessApplication.mIconLoader.getCallaRelImageWithKey(mContext, setIconName));

		/**
		 * Nasの情報を新しい形式に保存する。
		 * Hostにポートを含めるのではなく、新しく保存できるようドメインとポートを分ける。
		 */
		Nas checkNas = (Nas)storage;
		// Every entry is cast to Nas, so another Storage subtype throws ClassCastException.
		String dnsName = checkNas.getDnsName();
		if (dnsName.contains(":")) {
			// 旧形式（ホストにポートを含めている）の場合　():区切りのポート番号を分けて保存する。
			try {
				// With nothing after the colon, e.g. "nas:", hostAndPort has one element, so
				// reading hostAndPort[1] throws; the catch below swallows it and savePref is
				// skipped.
				String[] hostAndPort = ((Nas) storage).getDnsName().split(":");
				if (((Nas)storage).getDnsHost().isEmpty() || ((Nas)storage).getDnsHost() == null) {
					// スキームは"http://"に固定
					String dnsHost = String.format(Locale.ROOT, "http://%s", hostAndPort[0]);
					((Nas)storage).setDnsHost(dnsHost);
					((Nas)storage).setDnsPort(hostAndPort[1]);
					((Nas)storage).setDnsName("");
					// Nasデータ保存
					((Nas)storage).savePref(mActivity, ((Nas)storage).getXMLPath());
				}
			} catch (Exception e) {
				// 例外をキャッチしたらpass;
				e.printStackTrace();
			}
			
		} else if (!dnsName.isEmpty() || dnsName != null) {
			// 新形式（ポートを含まない）の場合
			checkNas.setDnsName("");
			// Nasデータ保存
			checkNas.savePref(mActivity, checkNas.getXMLPath());
		}
		
		
		
		// DNS表示用TextView設定(テキストは別途設定する)
		TextView mTextView = (TextView)viewItem.findViewWithTag("text");
		if (storage != null) {
			try {
				// TextViewに名称・DNS名をテキスト表示する。ユーザー設定した名称がない場合、DNS名を名称と同じ意味で取り扱い表示する。
				if ("".equals(storage.getStorageName())) {
					// パスを保存した状態で表示する。
					String hostAndPath = ((Nas)storage).getDnsHost();
					String showString = null;
					String[] splitStrings = hostAndPath.split("://");
					if (splitStrings.length > 1) {
						// /で分かれるパスかどうか判定する。
						int result = splitStrings[1].indexOf("/");
						if (result != -1) {
							// 設定されるドメインからのパスが何文字あるかわからない。
							String path = "";
							// パス分からポートとパスを分ける
							String portAndPath = splitStrings[1];
							String[] split = portAndPath.split("/");
							for (int i = 0; i < split.length; i++) {
								if (i == 0) {
									// ポートを追加する。
									path = split[0] + ":" + ((Nas)storage).getDnsPort() + "/";
								} else {
									path += split[i] + "/";
								}
							}
							showString = storage.getShowName() + "\n" + splitStrings[0] + "://" + path;
						} else {
							// ドメインのみ
							showString =
									String.format("%s\n%s:%s", storage.getShowName(),
											((Nas) storage).getDnsHost(),((Nas) storage).getDnsPort());
						}
					} else {
						// ドメインのみ
						showString =
								String.format("%s\n%s:%s", storage.getShowName(),
										((Nas) storage).getDnsHost(),((Nas) storage).getDnsPort());
					}
					mTextView.setText(showString);
				} else {
					// With a user-set name, the second line is that name and the text is aligned
					// to the start and centred vertically.
					mTextView.setText(String.format("%s\n%s", storage.getShowName(), storage.getStorageName()));
					mTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				}
			}catch (Exception e) {
				// A failure while building the label is only printed, and the text is not set on
				// this pass.
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "Storage Data Not Found. position = " + position);
			mTextView.setText(mActivity.getResources().getString(R.string.storageDataNotFound));
		}
		
		// 背景色を読み込む。
		WebAccessApplication.loadSettings(mActivity);
		// Reloaded for every row; nonzero selects the light-background text colour and zero the
		// dark one.
		int bgColorId = WebAccessApplication.getAppSetting().getBackground();
		
		// 背景色によってフォントの色を変える。
		if (bgColorId != 0) {
			// 背景が白色の場合、フォント色を変える。
			mTextView.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));
		} else {
			mTextView.setTextColor(mActivity.getResources().getColor(R.color.background_dark_main_text_color));
		}
		
		ImageView deleteImage = (ImageView)viewItem.findViewWithTag("delete");
		// Needs setListener() first; INVISIBLE keeps the button's space so the label does not
		// move.
		if (mListener.getViewState() == StorageViewController.StorageViewState.EDIT) {
			deleteImage.setVisibility(View.VISIBLE);
		} else {
			deleteImage.setVisibility(View.INVISIBLE);
		}
		// Replaced on each bind so a recycled row reports its current position.
		deleteImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onClickDelete(position);
			}
		});
		
		return viewItem;
	}
	
	
	/**
	 * イベント通知リスナー
	 *
	 */
    public interface StorageListViewListener
    {
    	/**
    	 * Receives the position of the row whose delete button was tapped.
    	 */
    	void  onClickDelete(int position);
    	/**
    	 * 現在の表示状態を取得する
    	 * @return enum
    	 */
    	StorageViewController.StorageViewState getViewState();
    
    }
    
}
