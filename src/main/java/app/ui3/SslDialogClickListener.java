/*
 * One click listener for two dialogs: type 0 refuses a page with a certificate error, and any
 * other type opens a backup target's NAS from the list fragment. The target and data fields are
 * untyped and cast according to type, so a mismatched pair fails with a ClassCastException on
 * click.
 */
package app.ui3;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import storage.BackupTarget;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class SslDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target; // SslErrorHandler for type 0, NasListFragment otherwise
    public final Object data; // WebView for type 0, BackupTarget otherwise
    public SslDialogClickListener(Object target, int type, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0 -> {
                SslErrorHandler handler = (SslErrorHandler) target;
                WebView webView = (WebView) data;
                //Stop loading the page with the certificate error
                handler.cancel();
                //clean SSL Certificate Error Information
                webView.clearSslPreferences();
            }
            default -> {
                final NasListFragment fragment = (NasListFragment) target;
                final BackupTarget backupTarget = (BackupTarget) data;
                // Clears the pending flag and reloads backup storage before cancelling the
                // automatic backup and opening the NAS; requireContext needs the fragment to still
                // be attached.
                WebAccessApplication.backupPending = false;
                WebAccessApplication.loadBackupStorage(fragment.requireContext());
                WebAccessApplication.cancelAutoBackup(fragment.requireContext());
                NasListFragment.openNas(fragment, backupTarget);
            }
        }
    }
}
