package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.ui3.TaskRunnable;
import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Receives the SD card tree picked in LocalFileSelect. The grant is made persistable, then the
 * migration judge runs behind a spinner and TaskRunnable (id 2) either saves the tree or asks
 * about moving the old files.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final LocalFileSelect activity;

    public ActivityResultHandler(LocalFileSelect activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // A cancelled picker or one without data changes nothing.
        if (result == null || result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        final Uri uri = result.getData().getData();
        if (uri == null) {
            return;
        }
        Log.d("LocalFileSelect", "tree uri:" + uri);
        // 3 is read and write; taken as persistable so access survives restarts.
        activity.getBaseContext().grantUriPermission(activity.getPackageName(), uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.getBaseContext().getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        final String rootPath = WebAccessApplication.getSecondaryExternalDir(activity);
        final String savePath = LocalFileSelect.sdCardRootPath;
        final Thread thread = WebAccessApplication.instance.createMigrationJudgeThread(uri.toString(), rootPath, savePath);
        if (thread == null) {
            activity.grantSdCardAccess(uri, savePath);
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.spinner_dialog, null);
        ((TextView) view.findViewById(R.id.wait_message_text)).setText(activity.getString(R.string.now_processing));
        final Dialog dialog = new Dialog(activity, R.style.Theme_SpinnerDialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        // The judge runs off the main thread; its answer is handled back on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new TaskRunnable(activity, dialog, uri, rootPath, savePath, 2));
            }
        }).start();
    }
}
