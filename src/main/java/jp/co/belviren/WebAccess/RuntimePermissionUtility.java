/*
 * Provides helpers for Android runtime permissions: request codes paired with permission arrays, a
 * check of granted state before a request, a check of the grant results after one, and a dialog
 * that sends the user to this app's system settings page. The helpers fit one sequence. First,
 * hasPermissions decides whether a request is needed. Then checkGrantResults reads the outcome.
 * When shouldShowRequestPermission returns false after a denial, showAlertDialog offers the
 * settings screen as the remaining way to grant.
 */
package jp.co.belviren.WebAccess;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

public class RuntimePermissionUtility {
    /**
     * Request codes 0 to 5 are distinct, so a result callback can tell which request it answers.
     */
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 0;
    public static final int PERMISSION_REQUEST_CODE_VIDEO = 1;
    public static final int PERMISSION_REQUSET_CODE_STORAGE = 2;
    public static final int PERMISSION_REQUSET_CODE_PHONE_STATUS_FOR_MUSIC_PLAY = 3;
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 4;

    public static final int PERMISSION_REQUEST_CODE_STORAGE_IMPORT_NAS = 5;

    public static final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA,
    };

    public static final String[] PERMISSION_STORAGE = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSION_PHONE_STATUS = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] PERMISSION_LOCATION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * This holds the same permission as PERMISSION_STORAGE; it is kept separate so it can be
     * paired with request code 5.
     */
    public static final String[] PERMISSION_STORAGE_IMPORT_NAS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Below API 23 (M), permissions are granted at install time, so this returns true. From M on,
     * it returns false at the first denied permission and true for an empty list.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty array is rejected with an exception, since Android delivers empty results for an
     * interrupted request. Otherwise the method returns true only if every entry is
     * PERMISSION_GRANTED.
     */
    public static boolean checkGrantResults(int... grantResults) {
        if (grantResults.length == 0) {
            throw new IllegalArgumentException("grantResults is empty");
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Below M, there is no rationale API, so this returns true.
     */
    public static boolean shouldShowRequestPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }

        return true;
    }

    /**
     * The dialog is shown under a fixed tag, which lets it be found again in the fragment manager.
     */
    public static void showAlertDialog(FragmentManager manager, String permissionName) {
        RuntimePermissionAlertDialogFragment fragment =
                RuntimePermissionAlertDialogFragment.newInstance(permissionName);
        fragment.show(manager, RuntimePermissionAlertDialogFragment.TAG);
    }

    public static class RuntimePermissionAlertDialogFragment extends DialogFragment {

        public static final String TAG = "RuntimePermissionApplicationSettingsDialogFragment";
        private static final String ARG_PERMISSION_NAME = "permissionName";

        /**
         * The framework recreates fragments through this public no-argument constructor, so the
         * permission name travels in the arguments Bundle rather than a field.
         */
        public RuntimePermissionAlertDialogFragment() {
            super();
        }

        public static RuntimePermissionAlertDialogFragment newInstance(String permissionName) {
            RuntimePermissionAlertDialogFragment fragment = new RuntimePermissionAlertDialogFragment();

            Bundle args = new Bundle();
            args.putString(ARG_PERMISSION_NAME, permissionName);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments exist only when the fragment was built by newInstance; a fragment made
            // with the bare constructor has no Bundle here.
            String permissionName = getArguments().getString(ARG_PERMISSION_NAME);
            // The string resource is a format pattern whose placeholder receives the permission
            // name. Locale.ROOT keeps the formatting independent of the device locale.
            String message = String.format(Locale.ROOT, getString(R.string.runtime_permission_dialog_message), permissionName);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.runtime_permission_dialog_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                            // A "package:" URI with this app's package name opens this app's
                            // details page, where the user can grant the permission.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getActivity().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.runtime_permission_dialog_negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .create();
        }
    }
}
