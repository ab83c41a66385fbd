/*
 * Base for tasks that fetch one directory's file list. The constructor takes the activity from the
 * listener, and onPreExecute shows a loading spinner on it. The spinner can be closed with the
 * back button but not by touching outside it, and closing it cancels the task with interruption.
 * Subclasses fill mFileList and mErrorCode in doInBackground, and onPostExecute dismisses the
 * spinner and passes the result, code, directory and list to the listener. A cancelled task goes
 * to onCancelled instead, so the listener is not called in that case.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.listener.FolderSeekListener;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;

public abstract class StorageContentsListTask extends AsyncTask<Void, Integer, Boolean> {
	private final static String TAG = "StorageContentsFindListTask";
	protected final StorageAccessProtocolFactory mFactory = new StorageAccessProtocolFactory();
	protected StorageCommon mStorageCommon;
	protected FolderSeekListener mListener;
	protected Activity mActivity;
	protected String mDir;
	/**
	 * The list stays null unless a subclass assigns it, and it is passed to the listener as is.
	 */
	protected ArrayList<ContentInfo> mFileList;
	protected int mErrorCode;
	Dialog mProgressDialog;

	public StorageContentsListTask(FolderSeekListener listener, StorageCommon storageCommon,
			String dir){
		mStorageCommon = storageCommon;
		mListener = listener;
		mActivity = mListener.getActivity();
		mDir = dir;
	}

	@Override
	protected void onPreExecute() {
		final LayoutInflater inflater = (LayoutInflater) mActivity.getLayoutInflater();//ダイアログ表示準備
		final View layout = inflater.inflate(R.layout.spinner_dialog, null);
		final TextView message_text = (TextView) layout.findViewById(R.id.wait_message_text);

		LogUtil.i(TAG, "PreExecute dir="+mDir);
		//ダイアログメッセージ設定
		message_text.setText(R.string.now_loading);
		mProgressDialog = new Dialog(mActivity, R.style.Theme_SpinnerDialog );
		mProgressDialog.setContentView(layout);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {

				cancel();
			}
		});
		mProgressDialog.show();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		LogUtil.i(TAG, "PostExecute");
		try{
			// A dismiss failure, for example once the activity's window is gone, is only printed,
			// so the listener below is still called.
			mProgressDialog.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
		mListener.resultListener(result,mErrorCode,mDir,mFileList);
	}

	private void cancel(){
		super.cancel(true);
	}
}
