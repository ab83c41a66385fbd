/*
 * Asks the backup target's protocol about a remote directory and turns the returned code into a UI
 * outcome. doInBackground yields that code, or -1 when no directory was set. onPostExecute maps it
 * to success, a silent result or an error dialog. Subclasses supply onSuccess and onResult, and
 * finishTask(0) ends every path.
 */
package app.fileexplorer.ui;

import android.app.Activity;
import android.util.Log;

import java.net.HttpURLConnection;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import jp.co.belviren.WebAccess.R;
import app.model.file.FileItem;
import storage.BackupTarget;
import nas.protocol.ProgressTask;

/**
 * Path存在確認タスク
 */
public abstract class DirAccessCheckTask extends ProgressTask
{
	 public final BackupTarget protocol;
	    public FileItem targetDir;
	    public final String localPath;
	    
	    
	    public DirAccessCheckTask(final Activity activity, final Fragment fragment, final BackupTarget target, final String localPath)
	    {
	        super(activity, fragment, true, R.string.now_processing);
	        this.protocol = target;
	        this.localPath = localPath;
	    }
	    
	    /**
	     * targetDir must be set before execute. A null targetDir gives -1 without touching the connection.
	     */
	    @Override
	    public final Object doInBackground(final Object[] params)
	    {
	        Log.d("DirAccessCheckTask", "[doInBackground] path = " + targetDir);
	        if (targetDir == null)
	        {
	            return -1;
	        }
	        
	        // Only the code field of the fetch result is kept; it becomes the Integer that
	        // onPostExecute switches on.
	        int result = protocol.getProtocol().fetchInfo(targetDir).code;
	        return result;
	    }
	    
	    @Override
	    public final void onPreExecute()
	    {
	        super.onPreExecute();
	    }
	    
	    @Override
	    public final void onPostExecute(final Object resultObject)
	    {
	        final int result = (Integer) resultObject;
	        final int messageId;
	        switch (result)
	        {
	            // -1 also arrives here when targetDir was null, so a missing path shows the
	            // network error.
	            case -1:
	            case -2:
	            case -3:
	                messageId = R.string.network_error;
	                break;

	            case HttpURLConnection.HTTP_OK:
	                onSuccess();
	                finishTask(0);
	                return;
	                
	            // Code 0 skips the dialog and lets the subclass react through onResult alone.
	            case 0:
	                onResult(result);
	                finishTask(0);
	                return;
	                
	            // Any other code, for example 404, shows the directory error dialog.
	            default:
	                messageId = R.string.cd_error;
	                break;
	        }

	        // The dialog needs a live activity, but onResult and finishTask run even when it is
	        // gone.
	        final Activity activity = activityRef.get();
	        if (activity != null)
	        {
	            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
	            builder.setPositiveButton(activity.getString(R.string.ok), null);
	            builder.setCancelable(false);
	            builder.setTitle(R.string.error);
	            builder.setMessage(messageId);
	            builder.create().show();
	        }
	        onResult(result);
	        finishTask(0);
	    }
	    
	    public abstract void onResult(int result);
	    
	    public abstract void onSuccess();

}
