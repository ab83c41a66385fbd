/*
 * Validates a NAS name: 3 to 20 characters long, using only ASCII letters, digits, underscore and
 * hyphen. The character pattern is compiled on first use and cached in a static field.
 */
package jp.co.belviren.WebAccess.FileExplorer.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {
    private static String TAG = "ValidationUtil";

    private static Pattern mInputCharPatternOfNasComName;

    private ValidationUtil() {
    }

    public static boolean isValidForLengthOfNasComName(String nasComName) {
        Log.d(TAG, "isValidForLengthOfNasComName was called.");

        boolean isValid = false;

        if (nasComName == null) {
            return isValid;
        }

        if (nasComName.length() >= 3 && nasComName.length() <= 20) {
            isValid = true;
        }

        return isValid;
    }

    public static boolean isValidateForInputCharPatternOfNasComName(String nasComName) {
        Log.d(TAG, "isValidateForInputCharPatternOfNasComName was called.");

        if (mInputCharPatternOfNasComName == null) {
            // matches() needs the whole input to fit, so the reluctant +? still spans every
            // character, and an empty name fails.
            mInputCharPatternOfNasComName = Pattern.compile("[a-zA-Z0-9_-]+?");
        }

        Matcher matcher = mInputCharPatternOfNasComName.matcher(nasComName);

        return matcher.matches();
    }
}
