package app.ui3;

import java.lang.ref.WeakReference;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import storage.BackupTarget;
import app.fileexplorer.ui.DirAccessCheckTask;
import app.filebrowser.FileListViewModel;
import app.model.file.FileItem;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

/**
 * Runs after the directory access check. On success it queues the uploads on a new thread.
 * Otherwise it reports the result to the fragment if the fragment still exists.
 */
public final class FileListAction extends DirAccessCheckTask {
  public final FileItem currentDir;
  public final List files;
  public final FileListViewModel sessionInfo;
  public final BackupTarget listener;
  public final WebAccessService service;
  public final WeakReference fragmentRef;

  public FileListAction(FragmentActivity activity, BackupTarget target, List files, FileListViewModel sessionInfo, FileItem currentDir, WebAccessService service, BackupTarget listener, WeakReference fragmentRef) {
    super(activity, null, target, null);
    this.files = files;
    this.sessionInfo = sessionInfo;
    this.currentDir = currentDir;
    this.service = service;
    this.listener = listener;
    this.fragmentRef = fragmentRef;
  }

  @Override
  public final void onSuccess() {
    // The uploads are queued off the calling thread.
    new Thread(new UploadRunnable(this.files, this.sessionInfo, this.currentDir, this.service, this.listener)).start();
  }

  @Override
  public final void onResult(int result) {
    // The fragment is held weakly, so nothing is shown once it has been collected.
    FileListFragment fragment = (FileListFragment)this.fragmentRef.get();
    if (fragment == null) {
      return;
    }

    // A result of 0 shows the session error. Any other result logs out.
    if (result == 0) {
      fragment.showSessionError();
    } else {
      fragment.handleLogout();
    }

  }
}
