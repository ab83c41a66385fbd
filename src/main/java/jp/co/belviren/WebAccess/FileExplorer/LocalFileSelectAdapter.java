/*
 * Lists local storage entries in an Android list view and acts on taps and long presses. setPath
 * reads a directory into mFileList with folders sorted first, and getView turns each entry into a
 * row showing a MediaStore thumbnail, a decoded image or an icon chosen by file extension.
 * setInitDirectory can instead show two root entries, internal storage and SD card, and the one
 * tapped sets isSelectSDCard, which later decides whether deleteLocalFile deletes through a saved
 * DocumentFile tree or through File. mFlags switches behaviour: when it is 2, taps open files and
 * long presses offer deletion; otherwise taps toggle positions in mCheckList and long presses open
 * the file. mCheckList is created only by setInitDirectory or setPath, so one of them must run
 * before getView, getCheck or getCheckList.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.FileExplorer.util.KeyBoardUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class LocalFileSelectAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private final int REQUEST_PERMISSION = 1000;
	private static final String TAG = "LocalFileSelectAdapter";

	/**
	 * FILE and DIRECTORY come from real directory listings; the two special values are used only
	 * for the root entries that setInitDirectory builds.
	 */
	private enum LocalFileType
	{
		FILE, DIRECTORY, DIRECTORY_SP_SDCARD, DIRECTORY_SP_INTERNAL
	}

	/**
	 * For listed entries mFilename is the full path and mPath stays null. For the special root
	 * entries mFilename is a display label and mPath holds the directory to open.
	 */
	private class LocalFileInfo
	{
		public LocalFileType mFileType;
		public String mFilename;
		public String mPath;
		public long mFileSize;
	}

	private Context mContext;

	private String mCurrentPath = "";
	private String mTopDirectory = "";
	private int mFlags;

	/**
	 * Row order is list position. mCheckList stores those positions, so any relisting must rebuild
	 * both lists together.
	 */
	private ArrayList<LocalFileInfo> mFileList = new ArrayList<LocalFileInfo>();
	/**
	 * Holds checked row positions in the order they were checked, and that order is what
	 * getCheckList returns.
	 */
	private ArrayList<Integer> mCheckList;
	/**
	 * Counts the directory rows. Because setPath sorts directories first, the first
	 * mDirectoryCount rows are exactly the directories.
	 */
	private int mDirectoryCount = 0;
	/**
	 * Set when a special root entry is tapped and read by deleteLocalFile to pick the DocumentFile
	 * path for SD card deletion.
	 */
	private boolean isSelectSDCard = false;
	/**
	 * Becomes true when the file to delete cannot be found under the saved SD card tree; the
	 * stored tree URI is cleared at that moment.
	 */
	public boolean sdCardRootDirectoryError = false;

	private int mTextHeigt;
	private int mTextSize;
	private int mSubTextSize;
	private int mThumbnailSize;

	AlertDialog.Builder mAlertDialogBuilder;

	/**
	 * Picks row dimensions from the large or normal resource set. It prepares one
	 * delete-confirmation dialog builder themed by the background setting, and the OK button of
	 * that builder is attached later on each long press.
	 */
	public LocalFileSelectAdapter(Context c) {
		mContext = c;
		mTopDirectory = Environment.getExternalStorageDirectory().getPath();

		// resource取得
		if( WebAccessApplication.WINDOW_LARGE ) {
			mThumbnailSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_thumb_size_for_large);
			mTextHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_height_for_large);
			mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_size_for_large);
			mSubTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_sub_text_size);
		} else {
			mThumbnailSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_thumb_size);
			mTextHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_height);
			mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_size);
			mSubTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_sub_text_size);
		}

		String cancel = mContext.getString(R.string.cancel);
		String delete = mContext.getString(R.string.delete);
		String confirm = mContext.getString(R.string.delete_confirm);

		if( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
			mAlertDialogBuilder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
		} else {
			mAlertDialogBuilder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
		}
		mAlertDialogBuilder.setTitle(delete);
		mAlertDialogBuilder.setMessage(confirm);
		mAlertDialogBuilder.setNegativeButton(cancel, null);
		mAlertDialogBuilder.setCancelable(false);
	}

	public void setMode(int mode) {
		mFlags = mode;
	}

	// ディレクトリ選択モードではディレクトリ数のみを返す
	public int getCount() {
		int count = (mFileList != null) ? mFileList.size() : 0;
		if(mFlags == 3) {
			count = mDirectoryCount;
		}
		Log.d(TAG, "getCount count = " + count);
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds a row only when there is nothing to recycle. A recycled row is reused and its
	 * children are found again by the tags "image", "title" and "size", so those tags must stay in
	 * step with the builder code.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 位置にあるデータを読み出す
		LocalFileInfo info = mFileList.get(position);
		LinearLayout itemLayout = (LinearLayout)convertView;
		ImageView image;
		TextView titleText;
		TextView sizeText;
		LinearLayout textLayout;

		// アイテムの構築
		if (itemLayout == null){
	        image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(mThumbnailSize, mThumbnailSize));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setTag("image");

			titleText = new TextView(mContext);
			titleText.setTag("title");
			titleText.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX , mTextSize);
			titleText.setSingleLine();
			titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			titleText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
			// The title takes half the row height and the size line a third. For example, with
			// mTextHeigt at 96 px they get 48 and 32 px.
			titleText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTextHeigt/2));

			sizeText = new TextView(mContext);
			sizeText.setTag("size");
			sizeText.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
			sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX , mSubTextSize);
			sizeText.setSingleLine();
			sizeText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			sizeText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
			sizeText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTextHeigt/3));

			WebAccessApplication.loadSettings(mContext);
			if( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
				titleText.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
				sizeText.setTextColor(mContext.getResources().getColor(R.color.background_light_sub_text_color));
			} else {
				titleText.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
				sizeText.setTextColor(mContext.getResources().getColor(R.color.background_dark_sub_text_color));
			}

			textLayout = new LinearLayout(mContext);
			textLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTextHeigt));
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
			textLayout.addView(titleText);
			textLayout.addView(sizeText);

			itemLayout = new LinearLayout(mContext);
			itemLayout.setTag(position);
			itemLayout.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			itemLayout.setGravity(Gravity.CENTER);
			itemLayout.addView(image);
			itemLayout.addView(textLayout);
		}

		// チェックON/OFF
		if(getCheck(position)) {
			WebAccessApplication.loadSettings(mContext);
			if( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
				itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.select_item_color_light));
			} else {
				itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.select_item_color_dark));
			}
		} else {
			itemLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		// 画像生成
		image = (ImageView)itemLayout.findViewWithTag("image");
		if( info.mFileType == LocalFileType.FILE ) {
			ContentResolver cr = mContext.getContentResolver();
			File file = new File(info.mFilename);
			String filename = null;
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				filename = "file://" + FileUtil.encodePath(file.getPath());
			} else {
				filename = file.getPath();
			}

			if( filename != null ) {
				// Looks up the image ID whose DATA column equals this path. A hit yields a micro
				// thumbnail; a miss falls through to extension icons or to decoding the file
				// directly.
				Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=?",
						new String[] { filename },
						null);
				if( (c != null) && c.moveToFirst() ) {
					Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, c.getLong(c.getColumnIndex(MediaStore.Images.ImageColumns._ID)), MediaStore.Images.Thumbnails.MICRO_KIND, null);
					c.close();
					image.setImageBitmap(bmp);
				} else {
					// The test searches the whole path string, so a folder name containing "jpg",
					// "jpeg" or "png" also sends a file to the direct-decode branch.
					if (Uri.parse(filename).toString().indexOf("jpg") == -1 && Uri.parse(filename).toString().indexOf("jpeg") == -1 && Uri.parse(filename).toString().indexOf("png") == -1) {
						// タイプ別画像
						String suffix = "";

						try {
							// 拡張子の分割(ファイル名に「.」が含まれても良いようにする）
							String[] mime_string = filename.replaceFirst("^/", "").split("/");
							String[] mime_split = mime_string[mime_string.length - 1].split(Pattern.quote("."));

							Log.d(TAG, "mime_split:" + mime_split[mime_split.length-1]);
							// 拡張子部分を取得
							suffix = mime_split[mime_split.length-1];
						} catch (Exception e) {
						}

						// The checks run in order and the first matching list picks the icon, so a
						// suffix listed in two arrays gets the earlier icon.
						if (checkMediaType(R.array.mediatype_list_archive, suffix)) {
							image.setImageResource(R.drawable.ic_archive);
						} else if (checkMediaType(R.array.mediatype_list_audio, suffix)) {
							image.setImageResource(R.drawable.ic_audio);
						} else if (checkMediaType(R.array.mediatype_list_audio_playable, suffix)) {
							image.setImageResource(R.drawable.ic_audio);
						} else if (checkMediaType(R.array.mediatype_list_bittorrent, suffix)) {
							image.setImageResource(R.drawable.ic_bittorrent);
						} else if (checkMediaType(R.array.mediatype_list_document, suffix)) {
							image.setImageResource(R.drawable.ic_document);
						} else if (checkMediaType(R.array.mediatype_list_html, suffix)) {
							image.setImageResource(R.drawable.ic_html);
						} else if (checkMediaType(R.array.mediatype_list_movie, suffix)) {
							image.setImageResource(R.drawable.ic_movie);
						} else if (checkMediaType(R.array.mediatype_list_movie_playable, suffix)) {
							image.setImageResource(R.drawable.ic_movie);
						} else if (checkMediaType(R.array.mediatype_list_presentation, suffix)) {
							image.setImageResource(R.drawable.ic_presentation);
						} else if (checkMediaType(R.array.mediatype_list_rtf, suffix)) {
							image.setImageResource(R.drawable.ic_archive);
						} else if (checkMediaType(R.array.mediatype_list_spreadsheet, suffix)) {
							image.setImageResource(R.drawable.ic_spreadsheet);
						} else if (checkMediaType(R.array.mediatype_list_text_plain, suffix)) {
							image.setImageResource(R.drawable.ic_text_plain);
						} else if (checkMediaType(R.array.mediatype_list_image, suffix)) {
							image.setImageResource(R.drawable.ic_heif);
						} else {
							image.setImageResource(R.drawable.ic_generic);
						}
					} else {
						// Decodes the full image and then scales it to a 48×48 thumbnail. When the
						// result is null, the generic image icon is shown instead.
						Bitmap bmp = BitmapFactory.decodeFile(filename);
						bmp = ThumbnailUtils.extractThumbnail(bmp, 48, 48);
						if( bmp != null ) {
							image.setImageBitmap(bmp);
						} else {
							image.setImageResource(R.drawable.ic_heif);
						}
					}
				}
				if( c != null ) c.close();
			} else {
				image.setImageResource(R.drawable.ic_generic);
			}
		} else if( info.mFileType == LocalFileType.DIRECTORY ) {
			image.setImageResource(R.drawable.ic_folder);
		} else if( info.mFileType == LocalFileType.DIRECTORY_SP_SDCARD ) {
			image.setImageResource(R.drawable.ic_folder_select_sdcard);
		} else if( info.mFileType == LocalFileType.DIRECTORY_SP_INTERNAL ) {
			image.setImageResource(R.drawable.ic_folder_select_internal_storage);
		}

		// タイトル、サイズ
		String title = "";
		String size = "";
		titleText = (TextView)itemLayout.findViewWithTag("title");
		sizeText = (TextView)itemLayout.findViewWithTag("size");
		if( info.mFileType == LocalFileType.FILE ) {
			size = FileUtil.getFileSizeString(info.mFileSize);
			sizeText.setVisibility(View.VISIBLE);
		} else {
			sizeText.setVisibility(View.GONE);
		}
		// For special root entries the label has no slash, so getName returns the label itself as
		// the title.
		title = new File(info.mFilename).getName();
		titleText.setText(title);
		sizeText.setText(size);

		return itemLayout;
	}

	/**
	 * Special root entries open their mPath and set the SD card flag; plain directories open their
	 * full path held in mFilename. Files open when mFlags is 2 and otherwise toggle their check,
	 * and the list refreshes so the row highlight updates.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LocalFileInfo info = mFileList.get(position);

		if( (info.mFileType == LocalFileType.DIRECTORY) ||
			(info.mFileType == LocalFileType.DIRECTORY_SP_INTERNAL) ||
			(info.mFileType == LocalFileType.DIRECTORY_SP_SDCARD) ) {
			if( info.mPath != null ) {
				if( info.mFileType == LocalFileType.DIRECTORY_SP_SDCARD ) {
					isSelectSDCard = true;
				} else if( info.mFileType == LocalFileType.DIRECTORY_SP_INTERNAL ) {
					isSelectSDCard = false;
				}
				setPath(info.mPath);
			} else {
				setPath(info.mFilename);
			}
		} else if( info.mFileType == LocalFileType.FILE ) {
			if( mFlags == 2 ) {
				showLocalFile(position);
			} else {
				flipCheck(position);
				notifyDataSetInvalidated();
				try {
					notifyDataSetChanged();
				} catch( IllegalStateException e ) {
				}
			}
		}
	}

	/**
	 * Returning true consumes the long press. Every press in mode 2 rewires the shared builder's
	 * OK button to delete the current position, and the two special root entries never get the
	 * dialog.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int posision, long id) {
		KeyBoardUtil.vibrateShort(mContext); // 長押しでバイブレーション

		if( mFlags == 2 ) {
			String btnOk = mContext.getString(R.string.ok);
			LocalFileInfo info = mFileList.get(posision);

			// check special Directory
			if( (info.mFileType != LocalFileType.DIRECTORY_SP_SDCARD) &&
				(info.mFileType != LocalFileType.DIRECTORY_SP_INTERNAL) ) {
				mAlertDialogBuilder.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
					// OKボタンを選択した時に呼び出されます
					public void onClick(DialogInterface dialog, int which) {
						deleteLocalFile(posision);
					}
				});
				AlertDialog ad = mAlertDialogBuilder.create();
				ad.show();
			}
		} else {
			showLocalFile(posision);
		}
		return true;
	}

	/**
	 * Deletes the entry at a position, then relists mCurrentPath on success so positions and
	 * checks reset. SD card files go through the DocumentFile tree saved in settings; other files
	 * go through File.delete.
	 */
	public void deleteLocalFile(int position){
		LocalFileInfo info = mFileList.get(position);
		File file = new File(info.mFilename);
		Log.d(TAG, "info.mPath:" + Uri.parse(info.mFilename));

		if (isSelectSDCard){
			Log.d(TAG, "selectSD");
			WebAccessApplication.loadSettings(mContext);
			String sdCardRootUri = WebAccessApplication.getAppSetting().getSDCardRootDirectoryTree();
			DocumentFile sdCardRootDirectory = DocumentFile.fromTreeUri(mContext,
					Uri.parse(sdCardRootUri));
			DocumentFile targetDirectory;
			try {
				// SDカードが変更されているかチェック
				String[] filePath = info.mFilename.replaceFirst("^/", "").split("/");
				// ディレクトリ名取得
				if (filePath != null) {
					for (int i=0; i<filePath.length - 1; i++) {
						// 0と1はstorage/ボリューム名
						if (i != 0 && i != 1 && i != filePath.length-1) {
							// フォルダ名を取得
							String targetDirectoryName = filePath[i];
							// フォルダ名をもとに，DocumentFileを取得
							targetDirectory = sdCardRootDirectory.findFile(targetDirectoryName);
							// ルートディレクトリを更新
							sdCardRootDirectory = targetDirectory;
						}
					}
				}
				String targetFileName = file.getName();
				// ファイル存在チェック
				if ( sdCardRootDirectory.findFile(targetFileName) != null) {
					// 削除するファイルを取得
					DocumentFile targetFile = sdCardRootDirectory.findFile(targetFileName);
					try{
						boolean result = targetFile.delete();
						if (!result) {
							//削除に失敗した入らここに入る
							Toast.makeText(mContext, String.format(((Activity)mContext).getString(R.string.command_error_delete),file.getPath()), Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						Toast.makeText(mContext, String.format(((Activity)mContext).getString(R.string.command_error_delete),file.getPath()), Toast.LENGTH_SHORT).show();
					}
					// The list is reloaded whether or not the delete succeeded.
					setPath(mCurrentPath);
				} else {
					// Treats a missing target as a sign that the saved tree no longer matches the
					// card. It clears the tree URI and saves the settings so a new tree has to be
					// chosen, and it leaves the list unchanged.
					sdCardRootDirectoryError = true;
					// エラーの場合のみrootのuriをリセットする
					WebAccessApplication.getAppSetting().setSDCardRootDirectoryTree("");
					WebAccessApplication.saveSettings(mContext);
					Toast.makeText(mContext, String.format(((Activity)mContext).getString(R.string.command_error_delete),file.getPath()), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try{
				file.delete();
				setPath(mCurrentPath);
			}catch(NullPointerException e){
				e.printStackTrace();
			}catch(Exception e){
				Toast.makeText(mContext, String.format(((Activity)mContext).getString(R.string.command_error_delete),file.getPath()), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the file with ACTION_VIEW and a MIME type taken from its name. It needs mContext to be
	 * an Activity, and it shows a toast when no app handles the type.
	 */
	public void showLocalFile(int position) {
		LocalFileInfo info = mFileList.get(position);
		File file = new File(info.mFilename);

		try {
			Intent intent = new Intent();
			// Android 6.0以下と7.0以上の対応変更
			if( Build.VERSION.SDK_INT<= Build.VERSION_CODES.M) {
				try {
					intent.setDataAndType(Uri.parse("file://" + FileUtil.encodePath(file.getPath())), FileUtil.getMimeType(file.getName()));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Android 7.0以上の場合対応(FileProviderの対応)
					File fileForFileProvider = new File(file.getPath());
					// The authority string must match the FileProvider declared by the app, and
					// the grant flags let the receiving app read the content URI.
					Uri uri = FileProvider.getUriForFile(mContext, "jp.co.belviren.WebAccess",fileForFileProvider);
					intent.setDataAndType(uri, FileUtil.getMimeType(file.getName()));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

			intent.setAction(Intent.ACTION_VIEW);
			((Activity)mContext).startActivity(intent);
		} catch( ActivityNotFoundException e ) {
			Toast.makeText(mContext, ((Activity)mContext).getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps each checked position to its full path, in the order the positions were checked.
	 */
	public ArrayList<String> getCheckList() {
		ArrayList<String> list = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
				for (int checkPos : mCheckList) {
					LocalFileInfo info = mFileList.get(checkPos);
					add(info.mFilename);
				}
			}
		};
		return list;
	}

	public boolean getCheck(int pos) {
		return mCheckList.contains(pos);
	}

	/**
	 * Returns true when the position is now checked. Removal uses an Integer so the value is
	 * removed, not the element at that index.
	 */
	public boolean flipCheck(int pos) {
		boolean result = true;
		if(mCheckList.contains(pos)) {
			mCheckList.remove(Integer.valueOf(pos));
			result = false;
		} else {
			mCheckList.add(Integer.valueOf(pos));
		}

		return result;
	}

	public String getPath() {
		return mCurrentPath;
	}

	public boolean isSelectSDCard() {
		return isSelectSDCard;
	}

	/**
	 * With an SD card path, it shows only the two root entries, both counted as directories so
	 * they still appear in directory-count mode. Without one, it lists the internal path directly.
	 */
	public void setInitDirectory(String internalPath, String sdcardPath) {
		mFileList.clear();
		mCheckList = new ArrayList<Integer>();

		if(sdcardPath != null) {
			LocalFileInfo info;

			// デバイス本体
			info = new LocalFileInfo();
			info.mFileType = LocalFileType.DIRECTORY_SP_INTERNAL;
			info.mFilename = mContext.getString(R.string.localfile_built_in_device);
			info.mFileSize = 0;
			info.mPath = internalPath;
			mFileList.add(info);
			mDirectoryCount = 1;

			// SDカード
			info = new LocalFileInfo();
			info.mFileType = LocalFileType.DIRECTORY_SP_SDCARD;
			info.mFilename = mContext.getString(R.string.localfile_sdcard);
			info.mFileSize = 0;
			info.mPath = sdcardPath;
			mFileList.add(info);
			mDirectoryCount++;

			notifyDataSetChanged();
		} else {
			setPath(internalPath);
		}
	}

	/**
	 * A path that is not a directory is logged and ignored, leaving the current list, path and
	 * checks as they were. Otherwise the path is remembered for later refreshes, such as after a
	 * delete.
	 */
	public void setPath(String path) {
		File file = new File(path);
		if( file.isDirectory() == false ) {
			// TODO: 例外を投げたほうがよい？
			Log.e(TAG, "path \"" + path + "\" is not directory");
			return;
		}

		mCurrentPath = path;

		mFileList.clear();
		mCheckList = new ArrayList<Integer>();

		Log.d(TAG,"mFileList:" + mFileList);
		Log.d(TAG,"mCheckList:" + mCheckList);

		String[] filePathList = file.list();
		mDirectoryCount = 0;
		if( filePathList != null ) {
			for(int i = 0; i < filePathList.length; i++) {
				// hidden file/folderは除外する
				if (filePathList[i].substring(0, 1).equals(".")) {
					continue;
				}
				LocalFileInfo info = new LocalFileInfo();

				// Avoids a doubled slash: "/sdcard/" and "/sdcard" both give "/sdcard/a" for entry
				// "a".
				if(path.charAt(path.length()-1) == '/') {
					info.mFilename = path + filePathList[i];
				} else {
					info.mFilename = path + "/" + filePathList[i];
				}

				File checkFile = new File(info.mFilename);

				if( checkFile.isDirectory() ) {
					info.mFileType = LocalFileType.DIRECTORY;
					mDirectoryCount++;
					info.mFileSize = 0;
				} else {
					info.mFileType = LocalFileType.FILE;
					info.mFileSize = checkFile.length();
				}
				mFileList.add(info);
			}
		}

		// ソートしてみる
		Collections.sort(mFileList, new Comparator<LocalFileInfo>() {
			public int compare(LocalFileInfo a, LocalFileInfo b) {
				if(a.mFileType == LocalFileType.DIRECTORY) {
					if(b.mFileType == LocalFileType.DIRECTORY) {
						return a.mFilename.compareTo(b.mFilename);
					} else {
						return -1;
					}
				} else {
					if(b.mFileType == LocalFileType.DIRECTORY) {
						return 1;
					} else {
						return a.mFilename.compareTo(b.mFilename);
					}
				}
			}
		});

		try {
			notifyDataSetChanged();
		} catch( IllegalStateException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the suffix case-insensitively against every entry of the string array resource, so
	 * "JPG" matches "jpg". An empty suffix matches only an empty entry.
	 */
	protected boolean checkMediaType(int resId, String mime_suffix) {
		String[] mime_list = mContext.getResources().
				getStringArray(resId);
		for (int i = 0; i < mime_list.length; i++) {
			if (mime_list[i].equalsIgnoreCase(mime_suffix)) {
				return true;
			}
		}
		return false;
	}
}
