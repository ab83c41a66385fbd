/*
 * When the dialog button is clicked, runs a progress task that sends a search for the fragment's
 * text to the NAS "/rpc" endpoint under the current directory on a background thread. The matches
 * are stored in fragment.dialogItems. Back on the UI thread, the status code decides whether a "no
 * file" alert or a list of matching paths is shown, and the directory is then refreshed. The
 * task's cancel monitor is attached to the request, so cancelling the progress task also reaches
 * the search.
 */
package app.ui3;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import android.content.DialogInterface;
import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Locale;

import app.media.FileUtil;
import app.model.file.FileItem;
import app.model.file.FileListing;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import api.ApiResponse;
import app.task.CancelMonitor;
import w3.NasHttpClients;
import nas.protocol.NasCommand;
import nas.protocol.NasWrappedException;
import nas.protocol.ProgressTask;
import nas.protocol.SearchRequest;

public final class SearchClickListener implements DialogInterface.OnClickListener {
  public final FileListFragment fragment;
  public final FragmentActivity activity;

  public SearchClickListener(FileListFragment fragment, FragmentActivity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    (new ProgressTask(this.activity, null, true, R.string.now_processing) {
      // Shared by the background request, which holds it as its cancel monitor, and by cancelTask,
      // which cancels it from the UI side.
      public final CancelMonitor monitor = new CancelMonitor(0);

      @Override
      public final void onPreExecute() {
        super.onPreExecute();
      }

      @Override
      public final Object doInBackground(Object[] params) {
        FileListFragment fragment = SearchClickListener.this.fragment;
        Log.d("FileListFragment", "RequestSearchResult() call.");
        String keyword = fragment.renameEdit.getText().toString();
        FileItem currentDir = fragment.viewModel.getCurrentItem();
        fragment.protocol.getProtocol();
        SearchRequest request;
        synchronized (SearchRequest.class) {
          request = new SearchRequest();
        }
        Log.d("FileAbstractCommand", "setCancelMonitor");
        request.cancelMonitor = monitor;
        request.targetPath = FileUtil.encodePath(currentDir.getPath());
        // The encoded keyword has each %20 replaced by +, so a space in the keyword reaches the
        // query string as a plus sign.
        request.query = FileUtil.encodePath(keyword).replace("%20", "+");
        Log.d("TAG", "\u30a8\u30f3\u30b3\u30fc\u30c9\u3055\u308c\u305f\u691c\u7d22\u7528\u8a9e=" + request.query);
        // The URL path is "/rpc", then rootPath when set, then targetPath followed by "?", then
        // "query=" and the query. With no rootPath, target "/share" and query "a+b", it becomes
        // "/rpc/share?query=a+b".
        String rpcSuffix = request.rootPath;
        String path = "/rpc";
        if (rpcSuffix != null) {
          path = "/rpc" + request.rootPath;
        }
        if (request.targetPath != null) {
          path = new StringBuilder(path).append(request.targetPath).append("?").toString();
        }
        if (request.query != null) {
          path = new StringBuilder(path).append("query=").append(request.query).toString();
        }
        Log.v("NasProtocolSearch", "getURL-->" + NasCommand.buildUrl(path));
        request.timeout = 60000;
        ApiResponse response;
        // The specific exceptions are caught before Exception so each keeps its own code: -2 for a
        // socket failure, -3 for a missing resource, and -1 for anything else.
        try {
          HttpURLConnection connection;
          try {
            connection = request.openConnection(NasCommand.buildUrl(path));
          } catch (NasWrappedException e) {
            throw new NasWrappedException(e);
          }
          connection.setRequestMethod("GET");
          if (!NasCommand.cookie.equals("")) {
            connection.setRequestProperty("Cookie", NasCommand.cookie);
          }
          connection.setRequestProperty("User-Agent", NasHttpClients.userAgent);
          response = new ApiResponse(connection.getResponseCode(), null, null);
          // Only a success status gets its body parsed as a file listing. An error body that
          // mentions "session" in any letter case replaces the status with 0, and any other
          // failure keeps the raw HTTP code.
          if (response.isSuccess()) {
            response.data = NasCommand.parseFileList(connection.getInputStream());
          } else if (request.readStream(connection.getErrorStream()).toLowerCase(Locale.ROOT).contains("session")) {
            response = new ApiResponse(0, null, null);
            Log.e("NasProtocolSearch", "session error!!!");
          }
        } catch (SocketException e) {
          e.printStackTrace();
          response = new ApiResponse(-2, null, null);
        } catch (FileNotFoundException e) {
          // A cancelled request also lands here, and then it is logged without a stack trace.
          if (request.isCancelled()) {
            Log.d("NasProtocolSearch", "Command cancelled.");
          } else {
            e.printStackTrace();
          }
          response = new ApiResponse(-3, null, null);
        } catch (Exception e) {
          e.printStackTrace();
          response = new ApiResponse(-1, null, null);
        }
        // On failure dialogItems is left as it was, so onPostExecute relies on showCommandDialog
        // to stop before it reads the list.
        if (response.isSuccess()) {
          fragment.dialogItems = ((FileListing) response.data).children;
        }
        Integer httpRes = response.code;
        Log.d("doInBackground", "httpRes=" + httpRes);
        return httpRes;
      }

      @Override
      public final void onPostExecute(Object result) {
        Integer httpRes = (Integer) result;
        Activity activity = this.activityRef.get();
        int i = 0;
        // The progress task is finished before any result dialog is built.
        this.finishTask(0);
        SearchClickListener outer = SearchClickListener.this;
        if (outer.fragment.showCommandDialog(activity, httpRes,
                activity.getString(R.string.search_result_file))) {
          FileListFragment fragment = outer.fragment;
          String[] items = new String[fragment.dialogItems.size()];
          // An empty result gets a single non-cancelable alert with an OK button instead of an
          // empty list.
          if (fragment.dialogItems.size() == 0) {
            Log.d("FileListFragment", "not found search file");
            String title = activity.getString(R.string.search_result_file);
            String message = activity.getString(R.string.search_no_file);
            String okLabel = activity.getString(R.string.ok);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    R.style.Theme_WebAxs_AlertDialog);
            builder.setPositiveButton(okLabel, new DialogDismissListener(2));
            builder.setCancelable(false);
            (fragment.alertDialog = builder.create()).setTitle(title);
            fragment.alertDialog.setMessage(message);
            try {
              fragment.alertDialog.show();
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            for (; i < fragment.dialogItems.size(); i++) {
              items[i] = fragment.dialogItems.get(i).getNormalizedPath() + "\n";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    R.style.Theme_WebAxs_AlertDialog);
            builder.setCancelable(true);
            builder.setItems(items, fragment.new ListItemDialogClickListener());
            String title = activity.getString(R.string.search_result_file);
            AlertDialog resultDialog = builder.create();
            resultDialog.setTitle(title);
            try {
              resultDialog.show();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Runs after either dialog, but only when showCommandDialog accepted the code.
          fragment.refreshDirectory();
        }

      }

      @Override
      public final void cancelTask() {
        // Cancelling the monitor as well lets the running search request see the cancellation.
        super.cancelTask();
        this.monitor.cancel();
      }
    }).execute(new Void[]{null});
  }
}
