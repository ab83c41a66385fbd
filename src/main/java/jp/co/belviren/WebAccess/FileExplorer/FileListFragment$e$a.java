package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.fileexplorer.ui.LoginManager;
import app.filebrowser.ContentViewModel;

import java.lang.ref.WeakReference;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;

/**
 * Logs out, logs in again, and returns 0 on success or -1 on failure.
 */
public final class FileListFragment$e$a extends ProgressTask {
  public final FileListFragment$e parent;

  public FileListFragment$e$a(FileListFragment$e parent, FragmentActivity activity) {
    super(activity, null, true, R.string.now_loading);
    this.parent = parent;
  }
  
  @Override
  public final Object doInBackground(Object[] params) {
    app.fileexplorer.ui.LoginManager m = this.parent.fragment.protocolHolder;
    
    // Drops the current session before the fresh login attempt.
    m.logout();
    
    FileListFragment$e frag = this.parent;
    
    LoginManager lMgr = frag.fragment.protocolHolder;
    
    WeakReference<Activity> aRef = this.activityRef;
    
    int ret = 0;
    
    Nas nas = lMgr.nas;
    
    // without a NAS or a valid login the view falls back to the logged-out state
    if(nas == null || !lMgr.loginIfValid(nas, true, aRef)){
      frag.fragment.sharedViewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
      // The shared cookie is cleared so later commands do not reuse the dropped session.
      NasCommand.cookie = "";
    
      return -1;
    }
    
    return ret;
    
  }
  
  @Override
  public final void onPostExecute(Object resultObj) {
    int result = (Integer) resultObj;
    Log.d("FileListFragment", "onPostExecute : result = " + result);
    // Any non-zero result sends the user back to the storage list.
    if (result != 0){
      FileListFragment fragment = this.parent.fragment;

      fragment.popupToStorageList();
    }
    // Runs on both success and failure.
    finishTask(0);
  }
  
  @Override
  public final void onPreExecute() {
    super.onPreExecute();
  }
}
