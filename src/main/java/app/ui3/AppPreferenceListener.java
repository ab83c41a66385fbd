package app.ui3;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import java.util.Locale;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.PreferenceUpdateActivity;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class AppPreferenceListener implements Preference.OnPreferenceClickListener {
    public final AppPreferenceFragment fragment;
    /**
     * Chooses the branch in onPreferenceClick: 0 and 1 have their own cases, and every other value
     * takes the privacy policy branch.
     */
    public final int index;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (index) {
            case 0: {
                ContextWrapper wrapper = fragment.getActivity();
                if (wrapper != null) {
                    // The intent is built from the activity's base context, but it is started
                    // through the fragment.
                    fragment.startActivity(new Intent(wrapper.getBaseContext(), PreferenceUpdateActivity.class));
                }
                break;
            }
            case 1: {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
                    builder.setPositiveButton(fragment.getString(R.string.ok), null);
                    // The dialog is not cancelable, so the back key cannot close it and only the
                    // OK button dismisses it.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.setTitle(fragment.getString(R.string.setting_copyright));
                    dialog.setMessage(fragment.getString(R.string.copyright));

                    try {
                        // If show throws, the stack trace is printed and the click still completes
                        // normally.
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default: {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    Locale loc = Locale.getDefault();
                    String lang = loc.getLanguage();
                    String country = loc.getCountry();
                    // Builds a language tag. For example, Japanese in Japan gives "ja-JP", and
                    // English with an empty country gives just "en".
                    if (lang != null) {
                        if (country != null && !country.isEmpty()) {
                            lang += "-" + country;
                        }
                    } else {
                        lang = "";
                    }

                    // Locale.US fixes how the format string is applied, so the device locale only
                    // affects the lang argument.
                    String url = String.format(Locale.US, fragment.getString(R.string.privacy_policy_url), lang);
                    Log.d("AppPreferenceFragment", "privacy_policy_url:" + url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    try {
                        // If no app can handle ACTION_VIEW, startActivity throws, and the user is
                        // shown the browser-not-found alert.
                        fragment.startActivity(intent);
                    } catch (Exception e) {
                        Log.d("AppPreferenceFragment", "class Not exists.");
                        WebAccessApplication.showBrowserNotFoundAlert(activity);
                    }
                }
            }
        }
        // Returning false means the click is not reported as consumed, so the Preference keeps its
        // normal click handling.
        return false;
    }

    public AppPreferenceListener(AppPreferenceFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
