/*
 * Builds a dialog in the app's alert theme from the given activity and message and shows it at
 * once; show is a second entry point that forwards to showAlert unchanged.
 */
package alert;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import jp.co.belviren.WebAccess.R;

/**
 * Shows a plain message with one OK button that only closes it.
 */
public final class AlertHelper {

    private AlertHelper() {
    }

    public static void showAlert(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    public static void show(Activity activity, String message) {
        showAlert(activity, message);
    }
}
