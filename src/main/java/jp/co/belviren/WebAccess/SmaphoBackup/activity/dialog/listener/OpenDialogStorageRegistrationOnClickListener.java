/*
 * A view click listener that closes a given dialog when clicked, created only through getInstance.
 * It also holds the storage kind, a cloud type value and the activity. When the dialog and the
 * activity are both non-null, the click dismisses the dialog, and the switch on the storage kind
 * adds no further action for any kind. A private helper builds and shows an overwrite confirmation
 * alert, and its OK button goes through DeleteClickListener.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity.dialog.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.Storage;

/**
 *  StorageRegistrationDialog画面を開くクリックリスナークラス
 *
 */
public class OpenDialogStorageRegistrationOnClickListener implements View.OnClickListener {

    private Activity mActivity;
    private Storage.StorageType mStorageKind;
    @SuppressWarnings("unused")
    private int mCloudType;
    private Dialog mDialog;

    /**
     * Private, so every instance comes from getInstance. All four arguments are stored exactly as
     * given, with no null checks.
     */
    private OpenDialogStorageRegistrationOnClickListener(Storage.StorageType storageKind, int cloudType, Dialog dialog,
            Activity activity) {
        mStorageKind = storageKind;
        mCloudType = cloudType;
        mDialog = dialog;
        mActivity = activity;
    }

    public static OpenDialogStorageRegistrationOnClickListener getInstance(Storage.StorageType storageKind, int cloudType,
            Dialog dialog,
            Activity activity) {
        return new OpenDialogStorageRegistrationOnClickListener(storageKind, cloudType, dialog, activity);
    }

    @Override
    public void onClick(View view) {

        // Checking both fields means a listener built with a null dialog or activity ignores
        // clicks instead of throwing on dismiss.
        if (mDialog != null && mActivity != null) {
            mDialog.dismiss();
            switch (mStorageKind) {
            case POGOPLUG:
                break;
            default:
                break;
            }
        }
    }

    /**
     * show alert dialog of over writing cloudstorInfo
     */
    @SuppressWarnings("unused")
    private Dialog showAlertDialogOfOverWritingClodstorInfo() {

        // The dialog is shown as soon as it is built and then returned. OK defers to
        // DeleteClickListener, so the auto-lock message appears only while the application reports
        // it is running. Cancel, and a cancel by the back key, close the dialog with no other
        // effect.
        return new AlertDialog.Builder(mActivity)
                .setTitle(R.string.regist_overwrite_title)
                .setMessage(R.string.regist_overwrite)
                .setPositiveButton(
                        R.string.ok,
                        new DeleteClickListener(mActivity) {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                super.onClick(dialog, which);
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).show();
    }
}
