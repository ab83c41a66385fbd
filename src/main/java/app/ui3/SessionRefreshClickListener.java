/*
 * Handles the Cancel button of the session-error dialog. A progress task logs out in the
 * background, then onPostExecute calls the fragment's onAutoLogout and finishes the task.
 */
package app.ui3;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.fileexplorer.ui.LoginManager;
import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;
import nas.protocol.ProgressTask;

public final class SessionRefreshClickListener implements DialogInterface.OnClickListener {
    public final FileViewFragment fragment;
    public final FragmentActivity activity;
    public final LoginManager session;

    public SessionRefreshClickListener(FileViewFragment fileViewFragment, FragmentActivity activity, LoginManager loginManager) {
        this.fragment = fileViewFragment;
        this.activity = activity;
        this.session = loginManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        new ProgressTask(this.activity, true) {
            @Override
            public final Object doInBackground(Object[] params) {
                SessionRefreshClickListener.this.session.logout();
                // The returned value is not read; onPostExecute behaves the same regardless.
                return 0;
            }

            @Override
            public final void onPostExecute(Object result) {
                SessionRefreshClickListener.this.fragment.onAutoLogout();
                finishTask(0);
            }

            // The override is empty and does not call super, so ProgressTask's own onPreExecute
            // does not run for this task.
            @Override
            public final void onPreExecute() {
            }
        }.execute(new Void[]{null});
    }
}
