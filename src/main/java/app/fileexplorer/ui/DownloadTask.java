/*
 * Confirms a remote location before a download, then hands each selected remote item to the file
 * explorer's service. DirAccessCheckTask calls onSuccess on an OK code and onResult on 0 or on
 * errors; both reach the FileListFragment through the EditMenu host. After a successful check, the
 * local directory listing is used to pick destination names and the downloads are queued. Edit
 * mode then ends and, if navigateBack is set, the navigation back stack is popped.
 */
package app.fileexplorer.ui;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.compat.EnumNames;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.R;
import app.media.FileUtil;
import app.model.file.FileItem;
import storage.BackupTarget;

/**
 * ダウンロードのパス存在確認タスク
 */
public final class DownloadTask extends DirAccessCheckTask
{
    /**
     * Passed to checkBackupSize; a false answer stops the download before anything is queued.
     */
    public final long requiredSize;
    /**
     * Raw list; onSuccess treats every element as a FileItem.
     */
    public final ArrayList remoteItems;
    public final boolean navigateBack;
    public final EditMenu controller;

    public DownloadTask(final EditMenu controller, final Activity activity, final BackupTarget target, final String localPath, final long requiredSize,
            final ArrayList remoteItems, final boolean navigateBack)
    {
        super(activity, null, target, localPath);
        this.controller = controller;
        this.requiredSize = requiredSize;
        this.remoteItems = remoteItems;
        this.navigateBack = navigateBack;
    }
    
    @Override
    public final void onResult(final int result)
    {
        // controller.host must be a FileListFragment.FileListHost, or this cast throws.
        final FileListFragment.FileListHost callback = (FileListFragment.FileListHost)controller.host;
        // A result of 0 shows a session error; any error code, such as -1 or 404, logs the user
        // out.
        if (result == 0)
        {
            callback.getFragment().showSessionError();
        }
        else
        {
            callback.getFragment().handleLogout();
        }
    }

    @Override
    public final void cancelTask()
    {
        super.cancelTask();
        // Cancelling exits edit mode and navigates back only when navigateBack was set; otherwise
        // only the base cancel runs.
        if (navigateBack)
        {
            final FileListFragment.FileListHost callback = (FileListFragment.FileListHost)controller.host;
            final FileListFragment fragment = callback.getFragment();
            fragment.exitEditMode();
            if (navigateBack)
            {
                try
                {
                    NavHostFragment.findNavController(fragment).popBackStack();
                }
                catch (IllegalStateException e)
                {
                    Log.e("FileListFragment", "cannot found navController", e);
                }
            }
        }
    }
    
    @Override
    public final void onSuccess()
    {
        final Activity activity = activityRef.get();
        if (activity == null)
        {
            return;
        }
        
        // A false answer leaves edit mode active and queues nothing.
        final boolean proceed = controller.checkBackupSize(activity, requiredSize);
        if (!proceed)
        {
            return;
        }
        
    	final FileListFragment.FileListHost callback = (FileListFragment.FileListHost)controller.host;
        final WebAccessService service = callback.getFragment().getWebAccessService();
        if (service != null)
        {
            // File.list returns null when localPath is not a readable directory; the name list
            // then stays empty.
            final String[] listPath = new File(localPath).list();
            final ArrayList<String> localClones = new ArrayList<>();
            if (listPath != null) {
                Collections.addAll(localClones, listPath);
            }
            
            for (final FileItem remoteContent : (ArrayList<FileItem>) remoteItems)
            {
                // The destination name comes from makeUniqueFileName, given the remote name and
                // the local listing taken above.
                String dstName = FileUtil.makeUniqueFileName(remoteContent.getName(), localClones);
                EnumNames.logConcat("filename", dstName, "EditMenu");
                service.download(controller.connection, remoteContent, localPath, dstName, remoteContent.getSize());
            }
            
            // The start toast is skipped only on API level 25 (N_MR1); downloads are queued either
            // way.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1)
            {
                // Posting through runOnUiThread keeps the toast on the UI thread, whatever thread
                // calls onSuccess.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.download_start), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        else
        {
            Log.e("EditMenu", "Service is not prepared");
        }
        
        // This runs even when the service was missing, so edit mode ends without any download.
        final FileListFragment fragment = callback.getFragment();
        fragment.exitEditMode();
        if (navigateBack)
        {
            // An IllegalStateException means no navigation controller was found for the fragment;
            // it is logged and the screen stays.
            try
            {
                NavHostFragment.findNavController(fragment).popBackStack();
            }
            catch (IllegalStateException e)
            {
                Log.e("FileListFragment", "cannot found navController", e);
            }
        }
    }
}
