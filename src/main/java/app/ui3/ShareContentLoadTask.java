/*
 * Progress task that reads the share content pair from the fragment's view model on a background
 * thread and returns its response code, or -1 when the pair or its response is null. On the UI
 * thread, only a 200 result passes the item and its file listing to initShareContent. The adapter
 * is notified and the task finished in every case.
 */
package app.ui3;

import android.util.Pair;
import androidx.fragment.app.FragmentActivity;

import app.model.file.FileItem;
import app.model.file.FileListing;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import api.ApiResponse;
import java.net.HttpURLConnection;
import nas.protocol.ProgressTask;

public final class ShareContentLoadTask extends ProgressTask {
  public final FileListFragment fragment;
  /**
   * Set in doInBackground and read in onPostExecute, so it carries the pair across the thread hop.
   */
  public Pair<FileItem, ApiResponse> pending = null;

  public ShareContentLoadTask(FileListFragment fragment, FragmentActivity activity) {
    super(activity, null, true, R.string.now_processing);
    this.fragment = fragment;
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public final Object doInBackground(Object[] params) {
    Pair content = this.fragment.viewModel.getShareContent();
    this.pending = content;
    int code = -1;
    if (content != null) {
      ApiResponse response = (ApiResponse)content.second;
      if (response != null) {
        code = response.code;
      }
    }

    return code;
  }

  @Override
  public final void onPostExecute(Object result) {
    int code = (Integer)result;
    FileListFragment fragment = this.fragment;
    // Any other code, including the -1 used for missing content, leaves the view model's share
    // content untouched.
    if (code == HttpURLConnection.HTTP_OK) {
      Pair pending = this.pending;
      if (pending != null) {
        FileItem item = (FileItem)pending.first;
        FileListing listing = (FileListing)((ApiResponse)pending.second).data;
        fragment.viewModel.initShareContent(item, listing);
      }
    }

    fragment.notifyAdapterChanged();
    this.finishTask(0);
  }
}
