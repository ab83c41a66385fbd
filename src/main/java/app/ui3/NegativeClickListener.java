package app.ui3;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;

/**
 * One dialog button by type: 0 removes the saved SD card root (AppPreferenceFragment), 1 ends the
 * image viewer after its error dialog (FileViewFragment), 2 goes on loading a page despite its
 * certificate error (SslErrorHandler).
 */
public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public NegativeClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0:
                new ActionClickListener(0, target).onClick(dialogInterface, which);
                return;
            case 1:
                ((FileViewFragment) target).endImageViewer();
                return;
            default:
                ((SslErrorHandler) target).proceed();
                return;
        }
    }
}
