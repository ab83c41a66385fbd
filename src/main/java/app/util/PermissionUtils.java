/*
 * Groups the permission helpers: arrays of permission names, checks of granted state and
 * rationale, and two dialogs. A placeholder name for notifications lets callers pass the same
 * array on every Android version. hasPermissions and shouldShowRationale translate it to the
 * notification permission from TIRAMISU on, and treat it specially below that. The
 * all-files-access dialog wires its two buttons to DismissThenClickListener and
 * ManageAllFilesClickListener. showApplicationSettingsDialog passes the permission name through
 * fragment arguments to ApplicationSettingsDialogFragment, which builds its message from it.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ui3.ActionClickListener;
import app.ui3.DialogClickListener;
import app.ui3.OpenTreeClickListener;

import java.util.Locale;

import jp.co.belviren.WebAccess.R;

/**
 * パーミッション取得に使用するクラス
 */
public final class PermissionUtils {
    public static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    // ストレージパーミッション
    public static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 携帯電話の状態パーミッション
    public static final String[] phoneStatePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    // ロケーションパーミッション
    public static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * This literal is compared by string value in hasPermissions and shouldShowRationale, so it
     * must stay identical to the literal used there.
     */
    public static final String[] notificationPermissions = new String[]{"myPermissionNotification"}; // TIRAMISU未満の互換性対応

    /**
     * "すべてのファイルのアクセス 許可" ダイアログ表示
     * @param activity アクティビティ
     * @param titleResId ダイアログ表示時にタイトルを指定します
     * @param messageResId ダイアログ表示時にメッセージを指定します
     * @param launcher Activity 起動用ランチャー
     * @param listener 拒否ボタンタップ時に呼ばれるリスナ
     */
    public static void showManageStorageDialog(Activity activity, int titleResId, int messageResId, ActivityResultLauncher launcher, OpenTreeClickListener listener) {
        AppCompatDialog dialog = new AppCompatDialog(activity, R.style.Theme_WebAxs_AlertDialog);
        dialog.setContentView(R.layout.manage_permisson_dialog);
        ImageView infoImageView = (ImageView) dialog.findViewById(R.id.manage_permission_dialog_info_image);
        // The drawable is picked from the default locale's string form. For example, "ja_JP"
        // starts with "ja" and gets the Japanese image, while "en_US" or any other locale gets the
        // English one.
        infoImageView.setImageDrawable(ContextCompat.getDrawable(activity, Locale.getDefault().toString().startsWith("ja") ? R.drawable.manage_storage_permission1ja : R.drawable.manage_storage_permission1en));
        dialog.setTitle(titleResId);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.manage_permission_dialog_message);
        messageTextView.setText(activity.getString(messageResId));

        // 拒否ボタンタップを設定
        Button cancelButton = (Button) dialog.findViewById(R.id.manage_permission_dialog_no_permission_button);
        cancelButton.setOnClickListener(new DismissThenClickListener(dialog, listener));
        Button permissionButton = (Button) dialog.findViewById(R.id.manage_permission_dialog_permission_button);
        permissionButton.setOnClickListener(new ManageAllFilesClickListener(dialog, launcher, activity));

        // The dialog is not cancelable, so back presses and outside taps do nothing and the user
        // has to leave through one of the two buttons.
        dialog.setCancelable(false);
        // A failure to show the dialog is only printed. The method still returns normally, and
        // neither button listener will ever run.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * パーミッションが付与されていない場合に表示するダイアログを表示する
     *
     * @param fragmentManager ダイアログを表示するフラグメントマネージャ
     * @param permissionName  ダイアログ上で使用するパーミッション名
     */
    public static void showApplicationSettingsDialog(FragmentManager fragmentManager, String permissionName) {
        ApplicationSettingsDialogFragment dialog = new ApplicationSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putString("permissionName", permissionName);
        dialog.setArguments(args);
        // The tag names the fragment inside the manager. Calling this twice adds two separate
        // fragments under the same tag.
        dialog.show(fragmentManager, "RuntimePermissionApplicationSettingsDialogFragment");
    }

    /**
     * すべてのパーミッションが付与されたかを判定する
     * 配列数0の場合 IllegalArgumentException を発行する
     *
     * @param grantResults パーミッションの結果
     * @return すべて true: trueを返す
     */
    public static boolean allGranted(int... grantResults) {
        // An empty result array is rejected rather than counted as granted, because the loop below
        // would otherwise return true.
        if (grantResults.length == 0) {
            throw new IllegalArgumentException("grantResults is empty");
        }

        // Stops at the first value that is not PERMISSION_GRANTED, so {GRANTED, DENIED} returns
        // false at the second element.
        for (int result :  grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     *　パーミッションが付与されているかどうか
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Names are checked in turn, but two kinds end the loop at once: the notification
        // placeholder, and the storage write permission from Android R on. Their answer becomes
        // the result, and later names are not examined. With zero names the method returns true.
        for (String permission : permissions) {
            if ("myPermissionNotification".equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                } else return true;
            }
            // From Android R the storage entry is answered by the all-files-access state rather
            // than by the runtime permission.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * For the notification placeholder it asks about POST_NOTIFICATIONS from TIRAMISU on and
     * returns true below that. Any other name is passed to the activity unchanged.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        if ("myPermissionNotification".equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
            }
            return true;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     *　パーミッションが付与されていない場合に表示するダイアログ
     */
    public static class ApplicationSettingsDialogFragment extends DialogFragment {
        public static final int DEFAULT_ZERO = 0;
        @SuppressLint("StringFormatInvalid")
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments are expected to come from showApplicationSettingsDialog. A fragment
            // created without them has null arguments and throws on the next line.
            Bundle args = getArguments();
            String permissionName = args.getString("permissionName");
            // The permission name fills the format placeholder in the message string, and
            // Locale.ROOT keeps the formatting independent of the device locale.
            String message = String.format(Locale.ROOT, getString(R.string.runtime_permission_dialog_message), permissionName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            // Both buttons receive this fragment together with a numeric code, and the fragment
            // does no other handling of the clicks itself.
            builder.setPositiveButton(R.string.runtime_permission_dialog_positive_button, new DialogClickListener(8, this));
            builder.setNegativeButton(R.string.runtime_permission_dialog_negative_button, new ActionClickListener(9, this));
            return builder.create();
        }
    }
}
