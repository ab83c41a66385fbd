/*
 * Handles the OK button of the session-error dialog by logging in again inside a background
 * progress task. The task logs out first, then logs in to the login manager's current NAS. With no
 * NAS or a failed login, it sets the view model to LOGOUT, clears the shared cookie and returns
 * -1. onPostExecute then sends the user back to the storage list if the file view is still
 * showing, and finishes the task in every case.
 */
package app.ui3;

import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import app.fileexplorer.ui.LoginManager;
import app.filebrowser.ContentViewModel;
import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;
import androidx.navigation.ActionOnlyNavDirections;

public final class ReloginClickListener implements DialogInterface.OnClickListener {
    public final FileViewFragment fragment;
    public final FragmentActivity activity;
    public final LoginManager session;

    public ReloginClickListener(FileViewFragment fileViewFragment, FragmentActivity activity, LoginManager loginManager) {
        this.fragment = fileViewFragment;
        this.activity = activity;
        this.session = loginManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        new ProgressTask(this.activity, null, true, R.string.now_loading) {
            @Override
            public final Object doInBackground(Object[] params) {
                ReloginClickListener listener = ReloginClickListener.this;
                listener.session.logout();
                LoginManager loginManager = listener.session;
                Nas nas = loginManager.nas;
                int result = 0;
                // A null nas counts as a failed login, so loginIfValid is never called with null.
                if (nas != null ? !loginManager.loginIfValid(nas, true, activityRef) : true) {
                    listener.fragment.viewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
                    // The cookie is a static field of NasCommand, so clearing it affects every
                    // piece of code that reads NasCommand.cookie.
                    NasCommand.cookie = "";
                    result = -1;
                }
                return result;
            }

            @Override
            public final void onPostExecute(Object resultObj) {
                Integer result = (Integer) resultObj;
                Log.d("FileViewFragment", "onPostExecute : result = " + result);
                // Any non-zero result, which here can only be -1, means the login failed.
                if (result.intValue() != 0) {
                    FileViewFragment fileViewFragment = ReloginClickListener.this.fragment;
                    if (fileViewFragment.isOnFileView()) {
                        ActionOnlyNavDirections action = new ActionOnlyNavDirections(R.id.action_popup_view_to_storage_list);
                        NavHostFragment.findNavController(fileViewFragment).navigate(action);
                    }
                }
                finishTask(0);
            }

            @Override
            public final void onPreExecute() {
                super.onPreExecute();
            }
        }.execute(new Void[]{null});
    }
}
