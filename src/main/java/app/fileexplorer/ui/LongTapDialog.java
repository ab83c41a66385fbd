/*
 * Holds the state of a file's long-tap menu and routes each chosen entry to the matching action of
 * the owning EditMenu. MenuItemListener resolves a tap by comparing the tapped label with
 * localized resource strings, so the entries in items may appear in any order or subset. For a
 * share link it installs ShareLinkCallback as the EditMenu's share executor and opens the days
 * dialog; when the link is produced, exec stores it in lastLink and shows it with copy and cancel
 * buttons.
 */
package app.fileexplorer.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.model.file.FileItem;
import app.ui3.ActionClickListener;
import app.ui3.NoOpDialogListener;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;

public final class LongTapDialog {

    public interface LongTapHandler {
    }

    public String[] items;

    public AlertDialog menuDialog;
    public AlertDialog logoutMenuDialog;
    public AlertDialog dirMenuDialog;
    public  LongTapHandler           menuListener;
    public final Context             context;
    public final EditMenu            menuOwner;
    public  FileItem        item;

    public String                    lastLink = "";
    public final ShareLinkCallback shareLinkCallback = new ShareLinkCallback();

    public final class ShareLinkCallback implements EditMenu.SharePostExecutor {
        public final LongTapDialog longTapDialog = LongTapDialog.this;

        @Override
        public void exec(String link, String validdate) {

            Log.d("LongTapDialog", "ShareTaskPostExecutorLongTap.exec()");
            lastLink = link;

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);
            // Not cancelable, so the dialog closes only through the copy or cancel button.
            builder.setCancelable(false);
            builder.setTitle(R.string.share_link);

            builder.setMessage(validdate + link);
            builder.setPositiveButton(R.string.clip_board_copy, new ActionClickListener(7, this));
            builder.setNegativeButton(R.string.cancel, new NoOpDialogListener(7));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public final class MenuItemListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which indexes items, so items must hold the same labels, in the same order, as the
            // list the dialog shows.
            String strItem = items[which];

            String CLS_NAME = "LongTapDialog";

            // Built on every click from resources so comparisons follow the current locale; a
            // label matching none of these does nothing.
            String[] resStrings = {
                context.getString(R.string.long_tap_menu_open),
                context.getString(R.string.long_tap_menu_share_mail),
                context.getString(R.string.long_tap_menu_share_link),
                context.getString(R.string.download),
                context.getString(R.string.edit_button_name_rename),
                context.getString(R.string.edit_button_name_delete)
            };

            if (strItem.equals(resStrings[0])) {
                // The cast requires menuListener to be a FileListFragment.LongTapMenuCallback; any
                // other handler throws ClassCastException here.
                FileListFragment.LongTapMenuCallback callback = (FileListFragment.LongTapMenuCallback) menuListener;
                callback.fragment.openWithDownload();
            } else if (strItem.equals(resStrings[1])) {
                Log.d(CLS_NAME, "strItem = share_mail");
                menuOwner.shareDialogOpener.onClick(null);
            } else if (strItem.equals(resStrings[2])) {
                Log.d(CLS_NAME, "strItem = share_link");
                // The executor is set before the days dialog opens so the generated link comes
                // back to exec on this dialog.
                menuOwner.shareExecutor = shareLinkCallback;
                menuOwner.daysDialog.show();
            } else if (strItem.equals(resStrings[3])) {
                Log.d(CLS_NAME, "strItem = download");
                menuOwner.downloadListener.onClick(null);
            } else if (strItem.equals(resStrings[4])) {
                Log.d(CLS_NAME, "strItem = rename");
                menuOwner.renameOpener.onClick(null);
            } else if (strItem.equals(resStrings[5])) {
                Log.d(CLS_NAME, "strItem = delete");
                menuOwner.deleteOpener.onClick(null);
            }
            return;
        }

    }

    public LongTapDialog(FragmentActivity context, EditMenu owner) {
        this.context = context;
        this.menuOwner  = owner;
    }
}
