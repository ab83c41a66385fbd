/*
 * Drives the upload-related menu of a file explorer screen: it creates a folder, rebuilds
 * thumbnails, reloads the listing, searches files, launches photo, video and file pickers, and
 * uploads the files they return. The host calls init first, which builds the reusable dialogs,
 * then setDirNameListener and setStorage, then setMenuClickListener to wire the six menu items.
 * Every network action runs in a NasProtocolTask whose background step calls the Storage protocol
 * and whose result code goes through showCommandDialog, which returns true only on HTTP 200.
 * Search results are kept in the shared array field between the background request and the dialog
 * that lists them.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerActivity;
import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.DirectoryInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasCommand;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolTask;
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.FileExplorer.util.KeyBoardUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.RuntimePermissionUtility;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class UploadMenu {
    private static final String TAG = "UploadMenu";

	/**
	 * Request codes passed to requestPermissions for the camera permission; the activity's
	 * permission callback receives the same code, so 0 and 1 tell a photo request from a video
	 * request.
	 */
	private static final int PERMISSION_REQUEST_CODE_CAMERA = 0;
	private static final int PERMISSION_REQUEST_CODE_VIDEO = 1;
	private static final int PERMISSION_REQUEST_CODE_STORAGE = 2;
	private static final String[] PERMISSION_CAMERA = { Manifest.permission.CAMERA };
	private static final String[] PERMISSION_STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	
    /**
     * Host activity, set once in init and used for every dialog, string lookup and
     * startActivityForResult call.
     */
    private Activity mActivity;

    /**
     * Holds the latest search result list dialog; showSearchResult replaces it on each search.
     */
    private AlertDialog mFileSearchResultShow;
    /**
     * Created once in makeDialog and reused for every new-folder request, so its EditText keeps
     * state between uses unless cleared.
     */
    private AlertDialog mFolderNameDialog;
    private EditText mFolderEditText;
    /**
     * Replaced each time the search dialog is built; RequestSearchResult reads its text later from
     * the background thread.
     */
    private EditText mEditSearchText;
    /**
     * Red message line under the folder name field, filled by MkdirTextWatcher with the reason the
     * name is refused.
     */
    private TextView mEditAlertText;
    /**
     * Starts as a plain dialog built in makeDialog, but showTimeOutDialog and NotFoundSearch
     * replace it with a new instance.
     */
    private AlertDialog mSimpleMessageDialog;

    private AlertDialog mSelectTakeMenuDialog;
    private AlertDialog mSelectFileMenuDialog;
	/**
	 * Source of the protocol used for mkdir, list, purge and search; it must be set through
	 * setStorage before any of those menu actions run.
	 */
	private Storage mStorage;
	
	/**
	 * Host callbacks; every upload, task result and refresh goes through this, so it must be set
	 * before any menu item or upload runs.
	 */
	private UploadListener mUploadListener;

    /**
     * Callbacks the host implements so this menu can read the current directory and its listing,
     * reach the upload service, report error codes and ask for views to refresh.
     */
    public interface UploadListener {
        ContentProvider getMediaDataManager();

        ContentInfo getCurrentDir();

        void refleshFileView();

        void finish();

        void onError(int code);

        String getUrl();

        WebAccessService getService();

        void fileViewReflesh();
    }

    /**
     * The activity must be a FileExplorerActivity or the cast throws; it registers this menu with
     * the activity before makeDialog builds the dialogs, which later clicks rely on.
     */
    public void init(Activity activity){
        mActivity =activity;

        ((FileExplorerActivity)mActivity).setUploadMenu(this);

        makeDialog();
	}

	public void setDirNameListener(UploadListener listener) {
		mUploadListener=listener;
	}

	/**
	 * Full path chosen by tackCapture for the camera output; uploadCaptureImageFile reuses it, so
	 * tackCapture must run on this same instance first.
	 */
	private String mCapturePath;

	/**
	 * Uploads whatever file the last tackCapture call named, by passing that stored path to the
	 * String overload.
	 */
	public void uploadCaptureImageFile() {
		Log.d(TAG, "uploadCaptureImageFile");

		uploadFileData(mCapturePath);
	}

	// URIからローカルファイルのパスを取得してアップロードする
	public void uploadFileData(Uri data) {
		Log.d(TAG, "uploadFileData");
		Log.d(TAG, "uri = " + data);
		// Stays empty when the scheme is neither content nor file, or when the query gives no
		// usable path, and the empty string is still passed on.
		String local_file = "";
		// getScheme can return null for a relative Uri, and equals is called on it directly.
		String scheme = data.getScheme();
		if(scheme.equals(ContentResolver.SCHEME_CONTENT))
		{
			// Asks the content resolver for only the MediaColumns.DATA column, so a returned row
			// holds at most that one file system path.
			Cursor cusor = mActivity.getContentResolver().query(data, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if(cusor.moveToFirst()){
				// With no column the Uri string itself is used as the path; otherwise the DATA
				// value is used, and a null value leaves local_file empty.
				if(cusor.getColumnCount() == 0)
				{//not image file.
					local_file = data.toString();
				}
				else
				{//image file.
					String dataPath = cusor.getString(0);
					if (dataPath != null) {
						local_file = new File(dataPath).getPath();
					}
				}
			}

			cusor.close();
		}
		else if(scheme.equals(ContentResolver.SCHEME_FILE))		{
			local_file = data.getPath();
		}

		Log.d(TAG, "local_file = " + local_file);
		// The path is decoded as UTF-8 through FileUtil before the String overload checks the
		// directory and uploads it.
		uploadFileData(FileUtil.decodePath(local_file, "UTF-8"));
	}

    // ファイルアップロード前の処理
    private String mUploadFilePath;

	/**
	 * The check task uploads the path given to this call, even if another call is made before it
	 * completes.
	 */
	public void uploadFileData(final String path) {
		Log.d(TAG, "uploadFileData");
		Log.d(TAG, "path = " + path);

		Log.d(TAG, "image setting = " + String.valueOf(WebAccessApplication.getAppSetting().getImageQuality().first) + "x" + String.valueOf(WebAccessApplication.getAppSetting().getImageQuality().second));

		mUploadFilePath = path;
		// The anonymous task captures the final path argument, so each call uploads its own file;
		// the directory check runs first and only its OK result starts the upload.
		DirAccessCheckTask task = new DirAccessCheckTask(mActivity) {
			@Override
			protected void onPostExecuteOK() {
				Log.d(TAG, "mUploadFilePath:" + path);
				File uploadFile = new File(path);

				Log.d(TAG, "uploadFile:" + uploadFile);

				// File.length returns 0 for a missing file, and that size is passed to the service
				// as is.
				long size = uploadFile.length();
				// The upload name comes from the file's own name together with the current
				// directory's name list from the host.
				String uploadFileName = FileUtil.renameOverwriteFile(mUploadListener.getMediaDataManager().getNameList(), uploadFile.getName().toString());
				ContentInfo uploadDirInfo = mUploadListener.getCurrentDir();
				// Hands storage, target directory, local path, chosen name and byte size to the
				// service, which performs the transfer.
				mUploadListener.getService().uploadFile(
						mStorage,
						uploadDirInfo,
						path,
						uploadFileName,
						size);

			}

			@Override
			protected void onPostExecuteNG(int res) {
				// Any failed access check is passed to the host as an error code and nothing is
				// uploaded.
				mUploadListener.onError(res);
			}
		};
		// The directory to check is the host's current directory, read on the UI thread before the
		// task starts.
		task.setPath(mUploadListener.getCurrentDir());
		task.execute((Void) null);
	}

    /**
     * Builds the four reusable dialogs once: folder name entry, plain message, take photo or
     * video, and file source choice; each picks a light or dark dialog theme from the background
     * setting.
     */
    private void makeDialog() {
        // OKボタン
        String okLabel = mActivity.getString(R.string.ok);
        String cancelLabel = mActivity.getString(R.string.cancel);
        // タイトル
        String folderNamemsg = mActivity.getString(R.string.folder_name_msg);
        // フォルダ名入力

        mFolderEditText = new EditText(mActivity);
        mFolderEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The watcher keeps the OK button disabled until the typed name is valid and not already
        // in the current listing.
        mFolderEditText.addTextChangedListener(new MkdirTextWatcher());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp));
        mFolderEditText.setLayoutParams(lp);
        mEditAlertText = new TextView(mActivity);
        mEditAlertText.setTextColor(Color.RED);

        LinearLayout ll = new LinearLayout(mActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(mFolderEditText);
        ll.addView(mEditAlertText);
        // ダイアログ

        WebAccessApplication.loadSettings(mActivity);

        AlertDialog.Builder builder;
        // A nonzero background setting selects the light dialog theme and zero the dark one;
        // loadSettings runs just before, so the current setting is read.
        if(WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        builder.setView(ll);
        builder.setCancelable(true);
        builder.setTitle(folderNamemsg);
        // ボタン
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh task is made on each OK click, because an AsyncTask instance can execute
                // only once; the folder name is read when that task is constructed.
                try {
                    mFolderNameDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getNasProtocolMkdirTask().execute();
            }
        });
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mFolderNameDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // フォルダ名入力ダイアログ
        mFolderNameDialog = builder.create();

        // シンプルメッセージ
        if(WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        // The OK button does nothing beyond the default dismissal; this dialog only displays
        // messages set later by showCommandDialog.
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        mSimpleMessageDialog = builder.create();

        // 撮影ダイアログ
        // リストから選択 項目名
        String[] selectTakeList = mActivity.getResources().getStringArray(R.array.upload_select_take_list);
        String selectTakeTitle = mActivity.getString(R.string.upload_take_pic_video);

        if(WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        builder.setTitle(selectTakeTitle);
        builder.setCancelable(true);
        // Item order in upload_select_take_list must match the indexes handled in
        // TakeMenuClickListener, 0 for photo and 1 for video.
        builder.setItems(selectTakeList, new TakeMenuClickListener());
        mSelectTakeMenuDialog = builder.create();
        // ファイル選択ダイアログ
        // リストから選択 項目名
        String del_list[] = mActivity.getResources().getStringArray(R.array.upload_select_file_list);
        String delete_title = mActivity.getString(R.string.upload_select_file);

        if(WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        builder.setTitle(delete_title);
        builder.setCancelable(true);
        // Item order in upload_select_file_list must match FileMenuClickListener, 0 for images, 1
        // for videos and 2 for the local file browser.
        builder.setItems(del_list, new FileMenuClickListener());
        mSelectFileMenuDialog = builder.create();
    }

    /**
     * Starts the picker for the chosen item; the result arrives in the host activity's
     * onActivityResult under the request code used here.
     */
    private class FileMenuClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both gallery picks ask for multiple selection; an index beyond 2 starts nothing.
            switch (which) {
                case 0:// {"写真"}; {"Picture"};
                {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK);
                    intent.putExtra(
                            Intent.EXTRA_ALLOW_MULTIPLE,
                            true);
                    intent.setType("image/*");
                    mActivity.startActivityForResult(intent, 11);
                    break;
                }
                case 1:// {"動画"}; {"Video"};
                {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK);
                    intent.putExtra(
                            Intent.EXTRA_ALLOW_MULTIPLE,
                            true);
                    intent.setType("video/*");
                    mActivity.startActivityForResult(intent, 12);
                    break;
                }
                case 2:// {"ファイル", "File"};
                {
                    Intent intent = new Intent(
                            mActivity.getApplication(),
                            LocalFileSelect.class);
                    // Opens the app's LocalFileSelect screen instead of a system picker, with
                    // request code 5.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mActivity.startActivityForResult(intent, 5);
                    break;
                }
            }
        }
    }

    /**
     * Runs the camera flow only when the camera permission is already held; otherwise it asks for
     * it and the photo or video is not taken on that click.
     */
    private class TakeMenuClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (RuntimePermissionUtility.hasPermissions(mActivity.getBaseContext(), PERMISSION_CAMERA)) {
                // External storage must be mounted, since the photo is written under the external
                // storage directory; if not, a non-cancelable notice is shown and nothing is
                // launched.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    //# SDカードが無い場合
                    String msg_title = mActivity.getString(R.string.ok);

                    WebAccessApplication.loadSettings(mActivity);
                    // ダイアログ
                    AlertDialog.Builder builder;
                    if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                        builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
                    } else {
                        builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
                    }

                    builder.setPositiveButton(msg_title, null);
                    builder.setCancelable(false);

                    builder.setTitle(R.string.sd_card_not_available);
                    builder.setMessage(R.string.sd_card_not_available_msg);
                    AlertDialog dialog_msg = builder.create();
                    try {
                        dialog_msg.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Index 0 takes a photo, index 1 records a video; any other index does nothing.
                switch (which) {
                    case 0:// {"写真撮影", "Take Pic"};
                        tackCapture();

                        break;
                    case 1:// {"動画撮影", "Take Video"};
                        tackVideo();
                        break;
                }
            } else {
                // requestPermissions exists only from API 23, so on older systems a missing
                // permission leads to no action at all.
                switch (which) {
                    case 0:// {"写真撮影", "Take Pic"};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mActivity.requestPermissions(PERMISSION_CAMERA, PERMISSION_REQUEST_CODE_CAMERA);
                        }
                        break;
                    case 1:// {"動画撮影", "Take Video"};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mActivity.requestPermissions(PERMISSION_CAMERA, PERMISSION_REQUEST_CODE_VIDEO);
                        }
                        break;
                }
            }
        }
    }

	/**
	 * Validates the folder name as it is typed and toggles the dialog's OK button to match.
	 */
	private class MkdirTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			Log.d(TAG, "LoginTextWatcher:onTextChanged");
			AlertDialog dialog = (AlertDialog) mFolderNameDialog;
			// Checks only while the dialog is showing, so the setText("") in
			// FolderButtonClickListener, done before show, changes nothing here.
			if (dialog.isShowing()) {
				String strInput = mFolderEditText.getText().toString();
				// Empty text disables OK with no message; a name failing checkRegexFileName shows
				// format_error_regex; a valid name already in the listing, such as typing docs
				// where docs exists, shows format_error_exist; otherwise the message clears and OK
				// is enabled.
				if (strInput.length() > 0) {
					if(FileUtil.checkRegexFileName(strInput))
					{
						if (mUploadListener.getMediaDataManager().getNameList().contains(strInput)) {
							mEditAlertText.setText(mActivity.getString(R.string.format_error_exist));
							mFolderNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						} else {
							mEditAlertText.setText("");
							mFolderNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						}
					}
					else{
						//書式が間違っている
						mEditAlertText.setText(mActivity.getString(R.string.format_error_regex));
						mFolderNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					}
					
				}
				else{
					mFolderNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					mEditAlertText.setText("");
				}
			}
		}

	}

	/**
	 * Returns a new task on every call, which the OK handler needs because each task can execute
	 * only once.
	 */
	public NasProtocolMkdireTask getNasProtocolMkdirTask() {
		return new NasProtocolMkdireTask(mActivity);
	}

	/**
	 * Creates a folder with the name taken from the folder dialog inside the host's current
	 * directory, then reports the result through showCommandDialog.
	 */
	public class NasProtocolMkdireTask extends NasProtocolTask
	{
		NasCommand.Response mRes = null;
		String newDirectoryName;
		String mPath = "";

		public NasProtocolMkdireTask(Activity activity) {
			super(activity, true);
			// The name is captured on the UI thread when the task is built, so the background step
			// never reads the EditText.
			newDirectoryName = mFolderEditText.getText().toString();
		}

		@Override
		protected void onPreExecute(){
			mMessage = mActivity.getString(R.string.now_processing);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params)  {
			// Runs on the background thread; the protocol's makeDirectory result code becomes the
			// task result.
			ContentInfo currentInfo = mUploadListener.getCurrentDir();
			CommandResponse res = mStorage.getProtocol().makeDirectory(
					currentInfo,
					newDirectoryName);

			return res.mResponseCode;
		}

        @Override
        protected void onPostExecute(Integer resCode) {
			// Only code 200 shows the success toast and asks the host to finish; other codes are
			// reported through showCommandDialog under the upload_folder title.
			if (showCommandDialog(resCode, mPath, mActivity.getString(R.string.upload_folder))) {
				String msg = mActivity.getString(R.string.folder_msg_success);
				Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
				mUploadListener.finish();
			}
			super.onPostExecute(null, 0);
        }

        /**
         * On cancellation the host is told to finish before the base class handles the cancel.
         */
        @Override
		protected void onCancelled() {
			mUploadListener.finish();
			super.onCancelled();
		}

		/**
		 * Reports a cancel as code -6, which showCommandDialog maps to the process_cancelled
		 * message, before the base class cancel runs.
		 */
		@Override
		protected void cancel() {
			showCommandDialog(-6, mPath, mActivity.getString(R.string.upload_folder));
			super.cancel();
		}

	}

	/**
	 * Maps a result code to feedback and returns true only for 200, so callers run their success
	 * step only then; every other code returns false, with a dialog shown when a message was
	 * chosen.
	 */
	public boolean showCommandDialog(Integer httpRes, String path, String msgTitle) {
		Log.d(TAG, "showCommandDialog: result" + httpRes);

        if (httpRes == 200) {
            // コマンドが正常に動作
            return true;
        }
        String infomsg = "";
        // 404 and -2 also report the code to the host through onError; -10, -1 and -3 all show
        // command_protocol_error through showTimeOutDialog; 403 shows forbidden_error only.
        switch (httpRes) {
            case -10: {
                infomsg = mActivity.getString(R.string.command_protocol_error);

                showTimeOutDialog(msgTitle, infomsg);

                break;
            }
            case HttpURLConnection.HTTP_NOT_FOUND: {
                infomsg = mActivity.getString(R.string.folder_get_error);
                mUploadListener.onError(httpRes);
                break;
            }
            case HttpURLConnection.HTTP_FORBIDDEN: {
                infomsg = mActivity.getString(R.string.forbidden_error);
                break;
            }
            case -2: {
                // ソケットエラー
                infomsg = mActivity.getString(R.string.command_socket_error);
                mUploadListener.onError(httpRes);
                break;
            }
            case -1: {
                infomsg = mActivity.getString(R.string.command_protocol_error);
                showTimeOutDialog(msgTitle, infomsg);
                break;
            }
            case -3: {
                // タイムアウト
                infomsg = mActivity.getString(R.string.command_protocol_error);
                showTimeOutDialog(msgTitle, infomsg);
                break;
            }
            // Code 0 sets no message, so only the host's onError runs and no dialog appears.
            case 0: {
                mUploadListener.onError(httpRes);
                break;
            }
            case -6: {
                // コマンド実行キャンセル
                infomsg = mActivity.getString(R.string.process_cancelled);
                break;
            }
            // Any other code picks a failure message by comparing the title with known strings, so
            // a search title with code 500 gives search_file_fail, and then the host is asked to
            // finish.
            default:
                if (msgTitle.equals(mActivity.getString(R.string.upload_folder))) {
                    infomsg = mActivity.getString(R.string.folder_msg_fail);
                } else if (msgTitle.equals(mActivity.getString(R.string.search_result_file))) {
                    infomsg = mActivity.getString(R.string.search_file_fail);
                } else if (msgTitle.equals(mActivity.getString(R.string.upload_remake_thumbnail))) {
                    infomsg = mActivity.getString(R.string.upload_remake_thumbnail_fail);
                } else {
                    infomsg = mActivity.getString(R.string.command_error);
				}
				mUploadListener.finish();
		}

		// mSimpleMessageDialog is reassigned by showTimeOutDialog and NotFoundSearch. This block
		// shows whichever instance was built last, with that instance's buttons and view.
		if (!infomsg.equals("")) {
            mSimpleMessageDialog.setTitle(msgTitle);
            mSimpleMessageDialog.setMessage(infomsg);
			try {
                mSimpleMessageDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	/**
	 * Builds a new non-cancelable dialog with a single OK button, stores it in
	 * mSimpleMessageDialog and shows it with the given title and message.
	 */
	private void showTimeOutDialog(String msgTitle, String infomsg) {
		String msg_title = mActivity.getString(R.string.ok);

        WebAccessApplication.loadSettings(mActivity);

        // ダイアログ
        AlertDialog.Builder builder;
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        builder.setPositiveButton(msg_title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
			builder.setCancelable(false);
            mSimpleMessageDialog = builder.create();
			
        mSimpleMessageDialog.setTitle(msgTitle);
        mSimpleMessageDialog.setMessage(infomsg);
			try {
                mSimpleMessageDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	// アップロード前にキャプチャを行う
    public void tackCapture() {
		// アップロードするファイル名(撮影日時)
		String sd = Environment.getExternalStorageDirectory()
				+ "/Buffalo/WebAccess/CapturedImage/";

		// 日付フォーマット
		Date date = new Date();
		// Locale.US keeps the digits ASCII whatever the device locale, so the name is a 14-digit
		// timestamp followed by .jpg.
		SimpleDateFormat filter = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.US);
		// 撮影画像ファイル名
		String upload_file_name = filter.format(date)
				+ ".jpg";

		// アップロードするファイルのフルパス
		mCapturePath = sd + upload_file_name;
		Log.d(TAG, "save_path = " + mCapturePath);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri;
        // Up to API 23 a plain file Uri is given to the camera; newer systems get a content Uri
        // from FileProvider for the same file.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M) {
			uri=Uri.fromFile(new File(mCapturePath));
			Log.d(TAG, "uri:"+uri.toString()+"fullFilePath:"+mCapturePath);
		} else {
			// Android7.0以上 (FileProviderを使う)
			File capture = new File(mCapturePath);
			// The authority string must match the FileProvider declared by the app, or
			// getUriForFile throws.
			uri = FileProvider.getUriForFile(mActivity.getBaseContext(), "jp.co.belviren.WebAccess", capture);
			Log.d(TAG, "uri:"+uri);
		}
		Log.d(TAG, "path = " + mCapturePath);
		Log.d(TAG, "uri = " + uri);
		// The key output is the value of MediaStore.EXTRA_OUTPUT, so the camera app writes the
		// photo to mCapturePath.
		intent.putExtra("output", uri);

        // The host receives the result under request code 2 and can then call
        // uploadCaptureImageFile.
        mActivity.startActivityForResult(intent, 2);
	}

	// //////////////動画撮影/////////////////////
    public void tackVideo() {
		// No output location is given, so the camera app chooses where to store the video; the
		// result arrives under request code 3.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        mActivity.startActivityForResult(intent, 3);
	}

    /**
     * Lists the current directory and, only if the list call returns HTTP_OK, asks the protocol to
     * purge it; the outcome is reported under the upload_remake_thumbnail title.
     */
    private class ThumbButtonClickListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
			NasProtocolTask task = new NasProtocolTask(mActivity, true) {
					@Override
					protected void onPreExecute(){
						mMessage = mActivity.getString(R.string.now_processing);
						super.onPreExecute();
					}

					@Override
					protected Integer doInBackground(Void... params) {
						// Cancellation is checked before and after the list call and gives -6,
						// which showCommandDialog reports as cancelled.
						int resCode = -1;

						ContentProvider mediaManager = mUploadListener.getMediaDataManager();
						ContentInfo info = mUploadListener.getCurrentDir();
						if (isCancelled())
						{
							Log.w(TAG, "cancelled");
							return -6;
						}

						mediaManager.getDefultListState();
						CommandResponse res = mStorage.getProtocol().list(info, 0);
						resCode = res.mResponseCode;

						if (isCancelled())
						{
							Log.w(TAG, "cancelled");
							return -6;
						}

						// A failed list returns its own code, so the purge is skipped and that
						// code is reported.
						if(resCode == HttpURLConnection.HTTP_OK) {
							return mStorage.getProtocol().purge(info).mResponseCode;
						}
						else{
							return resCode;
						}
					}

					@Override
					protected void onPostExecute(Integer resCode) {
						if(showCommandDialog(resCode,null,mActivity.getString(R.string.upload_remake_thumbnail))) {
							String msg = mActivity.getString(R.string.upload_remake_thumbnail_message);
							Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
							mUploadListener.finish();
				        }

						// Unlike the mkdir task, the real result code is passed to the base class
						// here.
						super.onPostExecute(resCode, 0);
					}
				};
			task.execute((Void) null);
            return false;
        }
    }
    /**
     * Opens the photo or video choice dialog built in makeDialog; returning false leaves the menu
     * click unconsumed.
     */
    private class TakeButtonClickListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
			try{
                mSelectTakeMenuDialog.show();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
            return false;
        }
    }
    /**
     * Opens the file source dialog built in makeDialog; returning false leaves the menu click
     * unconsumed.
     */
    private class SelFileButtonClickListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
			try{
                mSelectFileMenuDialog.show();
			}catch(Exception e)
			{
				e.printStackTrace();
			}

            return false;
        }
    }

    /**
     * Each id must exist in the menu passed in, since findItem's result is used directly; call
     * this after init so the dialogs these listeners show exist.
     */
    public void setMenuClickListener(Menu menu) {
        menu.findItem(R.id.menu_mkdir).setOnMenuItemClickListener(new UploadMenu.FolderButtonClickListener());
        menu.findItem(R.id.menu_purge).setOnMenuItemClickListener(new UploadMenu.ThumbButtonClickListener());
        menu.findItem(R.id.menu_pic_video).setOnMenuItemClickListener(new UploadMenu.TakeButtonClickListener());
        menu.findItem(R.id.menu_file).setOnMenuItemClickListener(new UploadMenu.SelFileButtonClickListener());
        menu.findItem(R.id.menu_reload).setOnMenuItemClickListener(new UploadMenu.FolderReloadClickListener());
        menu.findItem(R.id.menu_search).setOnMenuItemClickListener(new UploadMenu.SearchFileClickListener());
    }

	//////////////////////////////////////
	//
	// ファイル検索メイン
	//
	//////////////////////////////////////
	private Integer RequestSearchResult(CommandCancelMonitor cancelMonitor) {
		Log.d(TAG, "RequestSearchResult() call.");

		CommandResponse res;

		// Runs on the background thread and reads the search field created by the most recent
		// SearchFileClickListener click.
		String editSearchWord = mEditSearchText.getText().toString();
		ContentInfo info = mUploadListener.getMediaDataManager().getContentInfoOfCurrentDirectory();
		res = mStorage.getProtocol().search(cancelMonitor, info, editSearchWord);

		// The shared array is replaced only on an HTTP OK response, so after a failure it still
		// holds the previous search's hits.
		if(res.isHttpOK()) {
			array = res.getExtraAsContentListInfo().contentList;
		}

		return res.mResponseCode;
	}

	/**
	 * Shows one list entry per hit, in array order, so SearchClickListener can use the clicked
	 * index directly; an empty result shows the not-found message instead.
	 */
	private void showSearchResult(){
		String[] stringArray = new String[array.size()];
		AlertDialog.Builder builder;

		if(array.size() == 0 ) {
			Log.d(TAG, "not found search file");
			NotFoundSearch();
		}
		else {
			for(int i = 0; i < array.size(); i++) {
				// Each entry is the hit's path for display followed by a newline.
				stringArray[i] = array.get(i).getPathForMessage() + "\n";
			}

			WebAccessApplication.loadSettings(mActivity);

			if(WebAccessApplication.getAppSetting().getBackground() != 0) {
				builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
			} else {
				builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
			}

			builder.setCancelable(true);
			builder.setItems(stringArray, new UploadMenu.SearchClickListener());
			String Title = mActivity.getString(R.string.search_result_file);
			mFileSearchResultShow = builder.create();
			mFileSearchResultShow.setTitle(Title);
			try {
				mFileSearchResultShow.show();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new non-cancelable message dialog telling that the search found nothing, and stores
	 * it in mSimpleMessageDialog.
	 */
	public void NotFoundSearch () {
		String Title = mActivity.getString(R.string.search_result_file);
		String message = mActivity.getString(R.string.search_no_file);

		String okLabel = mActivity.getString(R.string.ok);

        WebAccessApplication.loadSettings(mActivity);

        // ダイアログ
        AlertDialog.Builder builder;
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        // ボタン
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {

			@Override
            public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);
        mSimpleMessageDialog = builder.create();
        mSimpleMessageDialog.setTitle(Title);
        mSimpleMessageDialog.setMessage(message);

		try {
            mSimpleMessageDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * The search dialog built here has its own dialog and alert view, leaving the shared ones as
     * they are. The search text is read later, on the background thread.
     */
    private class SearchFileClickListener implements MenuItem.OnMenuItemClickListener {
		/**
		 * Each click builds a new search dialog; its OK button starts a background search whose
		 * cancel also stops the running HTTP request through the cancel monitor.
		 */
		@Override
        public boolean onMenuItemClick(MenuItem item) {
			String okLabel = mActivity.getString(R.string.ok);
			String cancelLabel = mActivity.getString(R.string.cancel);
			String fileSearch = mActivity.getString(R.string.search_file);
			String fileEdit = mActivity.getString(R.string.search_msg);
			AlertDialog.Builder builder;

            WebAccessApplication.loadSettings(mActivity);

            if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
            } else {
                builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
            }

            builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NasProtocolTask task = new NasProtocolTask(mActivity, true) {
						// ファイル検索のHTTP通信を中止するためのオブジェクト
						CommandCancelMonitor mCancelMonitor = new CommandCancelMonitor();

						@Override
                        protected void onPreExecute() {
							mMessage = mActivity.getString(R.string.now_processing);
							super.onPreExecute();
						}

						@Override
						protected Integer doInBackground(Void... params) {
							// The search word and the starting directory are read inside
							// RequestSearchResult, on the background thread.
							Integer httpRes = RequestSearchResult(mCancelMonitor);
							Log.d("doInBackground","httpRes="+httpRes);
							return httpRes;
						};

						@Override
						protected void onPostExecute(Integer httpRes) {
							// The base class handles the result first, then the result list or an
							// error is shown.
							super.onPostExecute(httpRes, 0);//親クラスの処理

							String infomsg = "";
							// The empty infomsg is passed as the path argument; on 200 the hits
							// are listed and the host is asked to finish.
							if (showCommandDialog(httpRes, infomsg, mActivity.getString(R.string.search_result_file))) {
                                showSearchResult();
								mUploadListener.finish();
							}
						};

						// Setting the monitor after the base cancel lets the in-flight search call
						// see the cancel and stop.
						@Override
						protected void cancel() {
							super.cancel();
							mCancelMonitor.setCommandCancel();
						}
					};
					task.execute((Void) null);
				}
			});
			builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setCancelable(false);

            mEditSearchText = new EditText(mActivity);
            mEditSearchText.setInputType(InputType.TYPE_CLASS_TEXT);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                    mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                    mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                    mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp));
            mEditSearchText.setLayoutParams(lp);

            TextView searchAlertText = new TextView(mActivity);
            searchAlertText.setTextColor(Color.RED);

            LinearLayout ll = new LinearLayout(mActivity);
			ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(mEditSearchText);
            ll.addView(searchAlertText);
            // The keyboard is requested for the field before the dialog holding it is created and
            // shown.
            KeyBoardUtil.showSoftwareKeyboard(mEditSearchText);

            AlertDialog searchDialog = builder.create();
            searchDialog.setTitle(fileSearch);
            searchDialog.setMessage(fileEdit);
            searchDialog.setView(ll);

			try {
                searchDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
            return false;
		}
	}

	/**
	 * Hits from the last successful search, written on the background thread and read by
	 * showSearchResult and SearchClickListener on the UI thread.
	 */
	private ArrayList<ContentInfo> array;

	/**
	 * A directory hit opens that directory, and a file hit opens its parent. The refresh runs once
	 * the background load in linkJumpRequest completes.
	 */
	private class SearchClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			ContentInfo info;
			// The clicked index matches the array index because showSearchResult builds the list
			// in the same order.
			if(array.get(which).isDirectory()) {
				info = array.get(which);
			}
			else {
				info = array.get(which).getParentContentInfo(mStorage.getProtocol());
			}
			Log.d(TAG, " click file path : " + info.getPath());
			linkJumpRequest(info, null, new Runnable() {
				public void run() {
					mUploadListener.refleshFileView();
				}
			});
		}
	}

	public void setStorage(Storage storage) {
		mStorage = storage;
	}

	/**
	 * Public form without a completion callback, so nothing runs after the directory load.
	 */
	public void linkJumpRequest(ContentInfo ci, DirectoryInfo dir) {
		linkJumpRequest(ci, dir, null);
	}

	/**
	 * Moves the host's content manager to the given directory on a background thread: it clears
	 * the directory trace, sets the path, then stores the listing from that call's response.
	 */
	private void linkJumpRequest(ContentInfo ci, DirectoryInfo dir, Runnable onDone) {
		new AsyncTask<Void, Void, Void>() {
			CommandResponse res;
			ContentProvider manager = mUploadListener.getMediaDataManager();

			@Override
			protected Void doInBackground(Void... params) {
				manager.clearDirectoryTrace();

				res = manager.setPath(ci);
				manager.setFileList(ci, res.getExtraAsContentListInfo());
				return null;
			}

			@Override
			protected void onPostExecute(Void v)
			{
				// onPostExecute runs on the UI thread, so the callback can update views safely
				// after the load.
				if (onDone != null) {
					onDone.run();
				}
			}
		}.execute();
	}

	/**
	 * Reloads the host's content on a background thread and then asks the host to refresh the file
	 * view.
	 */
	private class FolderReloadClickListener implements MenuItem.OnMenuItemClickListener
	{
		@Override
		public boolean onMenuItemClick(MenuItem item) {

			NasProtocolTask task = new NasProtocolTask(mActivity, true) {
				@Override
				protected void onPreExecute(){
					mMessage = mActivity.getString(R.string.now_processing);
					super.onPreExecute();
				}

				@Override
				protected Integer doInBackground(Void... params) {

					ContentProvider mediaDataManager = mUploadListener.getMediaDataManager();
					// The task always returns HTTP_OK, so the base class never sees a failure from
					// a reload.
					mediaDataManager.reload();
					return HttpURLConnection.HTTP_OK;
				}

				@Override
				protected void onPostExecute(Integer resCode)
				{
					mUploadListener.fileViewReflesh();

					super.onPostExecute(resCode, 0);
				}
			};
			task.execute((Void) null);

			return false;
		}
	}
	/**
	 * Opens the folder name dialog with an empty field and OK disabled, so a name must be typed
	 * before a folder can be created.
	 */
	private class FolderButtonClickListener implements MenuItem.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// Clearing happens before show, while the watcher still ignores changes, so the old
			// alert text is not reset here.
			mFolderEditText.setText("");
            try {
                mFolderNameDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog's buttons exist only after it has been shown, so OK is disabled after
            // show rather than before.
            mFolderNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            KeyBoardUtil.showSoftwareKeyboard(mFolderEditText);
            return false;
        }
    }

}
