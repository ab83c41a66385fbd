/*
 * Answers two device-feature questions for a Context, caching each PackageManager lookup in a
 * static Boolean where null means not yet asked. hasCnGoogleBelowO calls isWatch first, so its own
 * lookup runs only on watches.
 */
package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceFeatures {
    public static Boolean watchFeature;
    public static Boolean cnGoogleFeature;
    public static Boolean cachedFlag;

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean hasCnGoogleBelowO(Context context) {
        if (isWatch(context)) {
            if (cnGoogleFeature == null) {
                cnGoogleFeature = context.getPackageManager().hasSystemFeature("cn.google");
            }
            // Only the feature lookup is cached; the SDK level test runs again on every call.
            return cnGoogleFeature && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isWatch(Context context) {
        if (watchFeature == null) {
            watchFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
        }

        return watchFeature;
    }
}
