/*
 * Base for background jobs that return an Integer code, with a blocking spinner dialog on screen
 * while they run. onPreExecute builds and shows the dialog on the UI thread and registers this
 * task as its cancel listener. Cancelling the dialog therefore cancels the task with interruption,
 * and onPostExecute dismisses the dialog when the work ends. Subclasses supply doInBackground, may
 * set mMessage before execution, and can return the negative constants as failure codes.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

public abstract class NasProtocolTask<Params> extends AsyncTask<Params, Void, Integer> implements DialogInterface.OnCancelListener
{
	private static final String TAG = "NasProtocolTask";
	public static final int DIRECTORY_NOT_FOUND	= -5;
	public static final int FILE_NOT_FOUND		= -4;
	public static final int CANCELLED			= -6;
	protected Activity mActivity;
	private Dialog mProgressDialog;
	/**
	 * Text shown in the spinner; when it is still null at onPreExecute the default now_processing
	 * string is used instead.
	 */
	protected String mMessage = null;
	protected String mPath = "";
	/**
	 * Controls both back-button cancelling and cancelling by touching outside the dialog.
	 */
	private boolean mCancelable = false;
	
	protected NasProtocolTask(Activity activity, boolean cancelable)
	{
		mActivity = activity;
		mCancelable = cancelable;
	}
	
	protected NasProtocolTask(Activity activity, boolean cancelable, String path)
	{
		mActivity = activity;
		mCancelable = cancelable;
		mPath = path;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		LogUtil.d(TAG, "onPostExecute[start]");
		// The dismiss is wrapped so that a failure, for example once the activity's window is
		// gone, is only printed and never escapes into the UI thread.
		if(mProgressDialog != null) try{
			mProgressDialog.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
		LogUtil.d(TAG, "onPostExecute[end]");
	}

	@Override
	protected void onPreExecute() {
		LogUtil.d(TAG, "onPreExecute[start]");
		LayoutInflater inflater
				= mActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.spinner_dialog, null);
		TextView message_text
				= (TextView) layout.findViewById(R.id.wait_message_text);

		if(mMessage == null)
			message_text.setText(mActivity.getString(R.string.now_processing));
		else
			message_text.setText(mMessage);

		mProgressDialog = new Dialog(mActivity, R.style.Theme_SpinnerDialog);
		mProgressDialog.setContentView(layout);
		mProgressDialog.setCanceledOnTouchOutside(mCancelable);
		mProgressDialog.setCancelable(mCancelable);
		// With this listener, cancelling the dialog reaches onCancel below and stops the
		// background work.
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.show();
		LogUtil.d(TAG, "onPreExecute[end]");
	}

	public void onCancel(DialogInterface dialog)
	{
		LogUtil.d(TAG, "onCancel[start]");
		// Passing true interrupts the worker thread; AsyncTask then calls onCancelled instead of
		// onPostExecute, but the dialog has already closed itself by being cancelled.
		super.cancel(true);
		LogUtil.d(TAG, "onCancel[end]");
	}
}
