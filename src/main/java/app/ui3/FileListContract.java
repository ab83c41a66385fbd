package app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;

/**
 * The file list's own result contracts, by type: 0 records a video and gives its Uri, 1 picks
 * local files to upload (their paths), 2 picks a local folder to save into (its path).
 */
public final class FileListContract extends ActivityResultContract<Object, Object> {
    public final int type;

    public FileListContract(int type) {
        this.type = type;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        if (type == 0) {
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        // LocalFileSelect mode 1 selects files, mode 3 selects a folder.
        Intent intent = new Intent(context, LocalFileSelect.class);
        intent.putExtra("LocalFileSelectMode", type == 1 ? 1 : 3);
        return intent;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        if (type == 0) {
            return intent.getData();
        }
        return type == 1 ? intent.getSerializableExtra("DATAS") : intent.getStringExtra("DATAS");
    }
}
