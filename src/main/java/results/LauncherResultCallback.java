package results;

import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;

/**
 * Back from the "all files access" settings screen (kind 1: LocalFileSelect): with the grant the
 * list is built again, without it the screen stays as it is.
 */
public final class LauncherResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public LauncherResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        LocalFileSelect activity = (LocalFileSelect) this.target;
        Log.v("LocalFileSelect", "back to manage permission");
        if (PermissionUtils.hasPermissions(activity, PermissionUtils.storagePermissions)) {
            activity.initView();
        }
    }
}
