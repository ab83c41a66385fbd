/*
 * Background job that logs the fragment's protocol holder out and then tries to log in again to
 * the same NAS. doInBackground returns 0 on success. It returns -1 when no NAS is set or the login
 * fails, after switching the shared view model to the logged-out state and clearing the static
 * NasCommand cookie. onPostExecute sends the user back to the storage list for any nonzero result,
 * then calls finishTask(0) in both cases.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.fileexplorer.ui.LoginManager;
import app.filebrowser.ContentViewModel;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;

public final class FileListReloginTask extends ProgressTask {
  public final FileListReloginClickListener parent;

  public FileListReloginTask(FileListReloginClickListener parent, FragmentActivity activity) {
    super(activity, null, true, R.string.now_loading);
    this.parent = parent;
  }
  
  @Override
  public final Object doInBackground(Object[] params) {
    this.parent.fragment.protocolHolder.logout();
    
    LoginManager loginManager = this.parent.fragment.protocolHolder;
    
    Nas nas = loginManager.nas;
    
    // without a NAS or a valid login the view falls back to the logged-out state
    if(nas == null || !loginManager.loginIfValid(nas, true, this.activityRef)){
      this.parent.fragment.sharedViewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
      NasCommand.cookie = "";
    
      return -1;
    }
    
    return 0;
    
  }
  
  @Override
  public final void onPostExecute(Object resultObj) {
    // The cast holds because doInBackground only ever returns an Integer, 0 or -1.
    int result = (Integer) resultObj;
    Log.d("FileListFragment", "onPostExecute : result = " + result);
    if (result != 0){
      this.parent.fragment.popupToStorageList();
    }
    finishTask(0);
  }
  
  @Override
  public final void onPreExecute() {
    super.onPreExecute();
  }
}
