/*
 * Opens a fixed URL in an external app through an ACTION_VIEW intent. Only when that start
 * succeeds does it enable the given button, show the checked text and mark the privacy policy as
 * agreed in the application state.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * WEBリンクを外部ブラウザで開くクリックリスナー
 */
public final class OpenLinkClickListener implements View.OnClickListener {
    public final String url;
    public final Activity activity;
    public final Button button;
    public final CheckedTextView checkedText;

    public OpenLinkClickListener(String url, Activity activity, Button button, CheckedTextView checkedText) {
        this.url = url;
        this.activity = activity;
        this.button = button;
        this.checkedText = checkedText;
    }

    @Override
    public final void onClick(View v) {

        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        // Any exception from starting the activity, such as no installed app being able to handle
        // the URL, skips the three state changes and shows the browser-not-found alert instead.
        try {
            activity.startActivity(i);
            button.setEnabled(true);
            checkedText.setVisibility(View.VISIBLE);
            WebAccessApplication.privacyPolicyAgreed = true;

        } catch (Exception e) {
            WebAccessApplication.showBrowserNotFoundAlert(activity);
        }
    }
}
