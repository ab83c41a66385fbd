package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Locale;

import app.compat.EnumNames;
import app.filebrowser.FragmentUtils;
import app.media.FileUtil;
import app.model.file.FileItem;
import app.model.file.FileListing;
import collections.IntArrayFactory;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import nas.api.ApiResponse;
import nas.api.CancelMonitor;
import nas.api.NasHttpClients;
import nas.protocol.NasCommand;
import nas.protocol.NasWrappedException;
import nas.protocol.ProgressTask;
import nas.protocol.SearchRequest;

/**
 * A dialog button starts a search of the current directory. Results are stored on the fragment and
 * listed in a dialog.
 */
public final class SearchClickListener implements DialogInterface.OnClickListener {
  public final FileListFragment fragment;
  public final androidx.fragment.app.s_2 activity;

  public SearchClickListener(FileListFragment fragment, androidx.fragment.app.s_2 activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    (new ProgressTask(this.activity, null, true, R.string.now_processing) {
      // Passed to the request so that cancelTask can stop it.
      public final CancelMonitor monitor = new CancelMonitor(0);

      @Override
      public final void onPreExecute() {
        super.onPreExecute();
      }

      @Override
      public final Object doInBackground(Object[] params) {
        FileListFragment fragment = SearchClickListener.this.fragment;
        CancelMonitor monitor = this.monitor;
        int listMode = FileListFragment.listMode;
        Log.d("FileListFragment", "RequestSearchResult() call.");
        String keyword = fragment.searchText.getText().toString();
        FileItem currentDir = fragment.viewModel.getCurrentDir();
        fragment.nasInfo.getProtocol();
        SearchRequest request;
        synchronized (SearchRequest.class) {
          request = new SearchRequest();
        }
        Log.d("FileAbstractCommand", "setCancelMonitor");
        request.cancelMonitor = monitor;
        request.targetPath = FileUtil.urlEncode(currentDir.getPath());
        // An encoded %20 in the keyword is sent as +, e.g. a%20b becomes a+b.
        request.query = FileUtil.urlEncode(keyword).replace("%20", "+");
        FragmentUtils.logAppended(new StringBuilder("\u30a8\u30f3\u30b3\u30fc\u30c9\u3055\u308c\u305f\u691c\u7d22\u7528\u8a9e="),
                request.query, "TAG");
        // The URL is built from /rpc, an optional suffix, the target path and the query parameter.
        String rpcSuffix = request.rpcSuffix;
        String path = "/rpc";
        if (rpcSuffix != null) {
          path = "/rpc" + request.rpcSuffix;
        }
        if (request.targetPath != null) {
          path = EnumNames.appendAll(IntArrayFactory.newBuilder(path), request.targetPath, "?");
        }
        if (request.query != null) {
          path = FragmentUtils.concatBuilder(path, "query=").append(request.query).toString();
        }
        Log.v("NasProtocolSearch", "getURL-->" + NasCommand.buildUrl(path));
        // 60000 ms is 60 seconds.
        request.timeout = 60000;
        // The code is the HTTP status, or 0 for an error body mentioning "session", -2 for socket
        // errors, -3 for FileNotFoundException and -1 for anything else.
        ApiResponse response;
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
          if (response.isSuccess()) {
            response.body = NasCommand.parseResponse(connection.getInputStream());
          } else if (request.readStream(connection.getErrorStream()).toLowerCase(Locale.ROOT).contains("session")) {
            response = new ApiResponse(0, null, null);
            Log.e("NasProtocolSearch", "session error!!!");
          }
        } catch (SocketException e) {
          e.printStackTrace();
          response = new ApiResponse(-2, null, null);
        } catch (FileNotFoundException e) {
          // A cancelled request is only logged, and both cases give -3.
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
        // searchResults is replaced only on success. Otherwise the previous list remains.
        if (response.isSuccess()) {
          fragment.searchResults = ((FileListing) response.body).items;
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
        // The progress dialog closes before any result dialog opens.
        this.finishTask(0);
        SearchClickListener outer = SearchClickListener.this;
        // Results are shown only when showCommandDialog returns true for this code.
        if (outer.fragment.showCommandDialog(activity, httpRes,
                activity.getString(R.string.search_result_file))) {
          FileListFragment fragment = outer.fragment;
          String[] items = new String[fragment.searchResults.size()];
          // An empty result shows a notice. Otherwise a cancelable list of full paths, each ending
          // in a newline, is shown.
          if (fragment.searchResults.size() == 0) {
            Log.d("FileListFragment", "not found search file");
            String title = activity.getString(R.string.search_result_file);
            String message = activity.getString(R.string.search_no_file);
            String okLabel = activity.getString(R.string.ok);
            androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(activity,
                    R.style.Theme_WebAxs_AlertDialog);
            builder.h(okLabel, new DialogButtonListener(2));
            builder.a.n = false;
            (fragment.alertDialog = builder.a()).setTitle(title);
            fragment.alertDialog.j(message);
            // A failure to show the dialog is only logged.
            try {
              fragment.alertDialog.show();
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            for (; i < fragment.searchResults.size(); i++) {
              items[i] = fragment.searchResults.get(i).getFullPath() + "\n";
            }
            androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(activity,
                    R.style.Theme_WebAxs_AlertDialog);
            builder.a.n = true;
            builder.b(items, fragment.new SearchResultClickListener());
            String title = activity.getString(R.string.search_result_file);
            androidx.appcompat.app.d resultDialog = builder.a();
            resultDialog.setTitle(title);
            try {
              resultDialog.show();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // The refresh runs for both empty and non-empty results.
          fragment.refreshAfterCreate();
        }

      }

      @Override
      public final void cancelTask() {
        super.cancelTask();
        // The monitor is cancelled after the task so the running request can stop.
        this.monitor.cancel();
      }
    }).execute(new Void[]{null});
  }
}
