/*
 * Handles WebView certificate errors by building a dialog on the activity held by the load task
 * and giving the SslErrorHandler to both button listeners, so the outcome waits for the user's
 * click.
 */
package app.ui3;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import jp.co.belviren.WebAccess.R;

/**
 * WebViewClient that asks the user whether to continue when the page has an SSL certificate error.
 */
public final class SslWebViewClient extends WebViewClient {

    public final WebViewLoadTask delegate;
    public final WebView webView;

    public SslWebViewClient(WebViewLoadTask delegate, WebView webView) {
        this.delegate = delegate;
        this.webView = webView;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
        // If the reference yields null, the method returns without touching the handler.
        Activity activity = delegate.activityRef.get();
        if (activity == null) {
            // Activity already gone, no dialog can be shown
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
        builder.setTitle(delegate.activity.getResources().getString(R.string.ssl_certificate_error_title));
        builder.setMessage(delegate.activity.getResources().getString(R.string.ssl_certificate_error_message));
        // The positive button gets NegativeClickListener type 2 with the handler; the negative
        // button cancels and clears SSL preferences through SslDialogClickListener type 0.
        builder.setPositiveButton(delegate.activity.getResources().getString(R.string.ssl_certificate_error_connect), new app.ui3.NegativeClickListener(2, sslErrorHandler));
        builder.setNegativeButton(delegate.activity.getResources().getString(R.string.ssl_certificate_error_cancel), new app.ui3.SslDialogClickListener(sslErrorHandler, 0, webView));
        // A failure while showing is printed and not rethrown, so it does not escape the WebView
        // callback.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
