/*
 * Opens a NAS file in the file view's WebView through a share link. onPreExecute switches the
 * screen to the WebView and shows a placeholder page. doInBackground asks the protocol to share
 * the item and keeps the response message, and onPostExecute either loads that message as a URL or
 * turns the response code into an error. Any error code other than 0 logs the view out and returns
 * to the storage list. Code 0 instead opens a session dialog whose buttons run
 * ReloginClickListener or SessionRefreshClickListener.
 */
package app.ui3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import api.ApiResponse;
import app.fileexplorer.ui.LoginManager;
import app.filebrowser.ContentViewModel;
import app.model.file.FileItem;
import app.model.file.NasFileInfo;
import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;
import jp.co.belviren.WebAccess.R;
import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;
import androidx.navigation.ActionOnlyNavDirections;
import java.net.HttpURLConnection;

public final class WebViewLoadTask extends ProgressTask {
    public final FileViewFragment fragment;
    public final FileItem item;
    public final View rootView;
    public final FragmentActivity activity;
    /**
     * Written by doInBackground and read by onPostExecute; on success it holds the URL to load.
     */
    public String responseMessage = "";

    public WebViewLoadTask(FileViewFragment fileViewFragment, FragmentActivity hostActivity, NasFileInfo nasFileInfo,
            View view, FragmentActivity activity) {
        super(hostActivity, true);
        this.fragment = fileViewFragment;
        this.item = nasFileInfo;
        this.rootView = view;
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // The response code is returned as the task result, so onPostExecute receives it as an
        // Integer. 200 means success; negative values and other codes are errors.
        ApiResponse response = this.fragment.contentSource.getProtocol().share(this.item, false);
        this.responseMessage = response.message;
        Log.d("FileViewFragment", "share result message = " + this.responseMessage);
        return response.code;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void onPostExecute(Object resultObj) {
        Integer result = (Integer) resultObj;
        // finishTask runs before either branch, so every outcome ends the task first.
        finishTask(0);
        // Only HTTP 200 loads the page; every other code falls through to the error handling
        // below.
        if (result.intValue() == HttpURLConnection.HTTP_OK) {
            WebView webView = (WebView) this.rootView.findViewById(R.id.WebViewer);
            webView.loadUrl(this.responseMessage);
            webView.setWebViewClient(new SslWebViewClient(this, webView));
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            return;
        }
        // Without a live activity, nothing is shown and the view is not logged out.
        Context aliveActivity = fragment.getAliveActivity();
        if (aliveActivity != null) {
            Log.d("FileViewFragment", "showNetworkErrorDialog: result" + result);
            int code = result;
            String message = "";
            // Codes map to messages as follows: -10 to command_protocol_error, -5 and -2 to
            // network_error, -4 to ssl_protcol_error, 403 to auth_error, 404 to cd_error, and any
            // other non-zero code to protcol_error. Code 0 leaves the message empty and shows the
            // session dialog instead.
            if (code != -10) {
                int messageId;
                if (code != -5) {
                    if (code != -4) {
                        if (code != -2) {
                            if (code != 0) {
                                if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                                    messageId = R.string.auth_error;
                                } else if (code != HttpURLConnection.HTTP_NOT_FOUND) {
                                    messageId = R.string.protcol_error;
                                } else {
                                    messageId = R.string.cd_error;
                                }
                                message = aliveActivity.getString(messageId);
                            } else {
                                FragmentActivity sessionActivity = fragment.getAliveActivity();
                                if (sessionActivity != null) {
                                    LoginManager loginManager = fragment.viewModel.loader;
                                    // The login manager is pointed at this activity, with the
                                    // fragment as its logout listener, before either dialog button
                                    // can use it.
                                    loginManager.activityRef = new WeakReference<>(sessionActivity);
                                    loginManager.logoutListener = fragment;
                                    Log.w("FileViewFragment", "onSessionError");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(sessionActivity, R.style.Theme_WebAxs_AlertDialog);
                                    builder.setPositiveButton(sessionActivity.getString(R.string.ok), new ReloginClickListener(fragment, sessionActivity, loginManager));
                                    builder.setNegativeButton(sessionActivity.getString(R.string.cancel), new SessionRefreshClickListener(fragment, sessionActivity, loginManager));
                                    // The dialog can be cancelled, in which case neither the
                                    // re-login task nor the logout task runs.
                                    builder.setCancelable(true);
                                    AlertDialog dialog = builder.create();
                                    dialog.setTitle(sessionActivity.getString(R.string.session_error));
                                    dialog.setMessage(sessionActivity.getString(R.string.re_login_message));
                                    try {
                                        dialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            message = aliveActivity.getString(R.string.network_error);
                        }
                    } else {
                        message = aliveActivity.getString(R.string.ssl_protcol_error);
                        Log.e("FileViewFragment", "SSL ERRROR!!");
                    }
                } else {
                    message = aliveActivity.getString(R.string.network_error);
                }
            } else {
                message = aliveActivity.getString(R.string.command_protocol_error);
            }
            // A session error offers a re-login dialog instead of logging out
            if (code != 0) {
                // Example: code 404 sets the view state to LOGOUT, clears the cookie, navigates
                // back if the file view is showing, and then shows cd_error in a dialog.
                fragment.viewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
                NasCommand.cookie = "";
                if (fragment.isOnFileView()) {
                    ActionOnlyNavDirections action = new ActionOnlyNavDirections(R.id.action_popup_view_to_storage_list);
                    NavHostFragment.findNavController(fragment).navigate(action);
                }
            }
            // Only code 0 leaves the message empty, and its session dialog has already been shown
            // above.
            if (message.equals("")) {
                return;
            }
            String title = aliveActivity.getString(R.string.error);
            Context dialogContext = fragment.getAliveActivity();
            if (dialogContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext, R.style.Theme_WebAxs_AlertDialog);
                // The dialog cannot be cancelled, so only its OK button closes it; that button is
                // handled by NegativeClickListener with type 1 and the fragment.
                builder.setPositiveButton(dialogContext.getString(R.string.ok), new NegativeClickListener(1, fragment));
                builder.setCancelable(false);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.create().show();
            }
        }
    }

    @Override
    public final void onPreExecute() {
        String name = this.item.getName();
        // The action bar title is set only when the host is an AppCompatActivity that has an
        // action bar.
        FragmentActivity hostActivity = fragment.getActivity();
        if (hostActivity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) hostActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(name);
            }
        }
        // The switcher is hidden and the WebView shows a placeholder page until the share URL
        // arrives.
        fragment.viewSwitcher.setVisibility(View.GONE);
        fragment.webViewerLayout.setVisibility(View.VISIBLE);
        ((WebView) this.rootView.findViewById(R.id.WebViewer)).loadDataWithBaseURL("about:blank", "loading...", "text/html", "UTF-8", null);
        super.onPreExecute();
    }

}
