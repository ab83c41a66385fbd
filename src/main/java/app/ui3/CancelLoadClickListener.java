/*
 * Dialog click handler for the transfer selected in HistoryListFragment: kind 0 cancels it and any
 * other kind retries it. Cancelling takes the item out of the service's pending queue and, if it
 * is the current transfer, cancels that transfer. Retrying drops the item from the finished list,
 * resets its state and enqueues it again. Both paths end by refreshing the list.
 */
package app.ui3;

import android.content.DialogInterface;
import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.HistoryListFragment;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

public final class CancelLoadClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final HistoryListFragment item;

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (this.kind) {
            case 0: {
                WebAccessService webAccessService = item.service;
                WebAccessService.TransferItem transferItem = item.selectedItem;
                // indexOf and remove run under the queue's monitor, so the index is still valid
                // when it is removed, for writers that lock the same object. An item not in the
                // queue gives -1 and is skipped, but the current-transfer check still runs.
                synchronized (webAccessService.pendingQueue) {
                    paramInt = webAccessService.pendingQueue.indexOf(transferItem);
                    Log.d("WebAccessService", "[cancelLoad]index=" + paramInt);
                    if (paramInt != -1)
                        webAccessService.pendingQueue.remove(paramInt);
                    // equals is called on transferItem, so a null selected item throws here.
                    if (transferItem.equals(webAccessService.currentTransfer)) {
                        webAccessService.transferTask.cancelTransfer(false);
                    }
                }
                Log.d("WebAccessService", "[cancelLoad end");
                item.refresh();
                Log.d("HistoryListFragment", "calcel dialog ok click end");
                return;
            }
        }
        item.service.removeFinishedTransfer(item.selectedItem);
        WebAccessService webAccessService = item.service;
        WebAccessService.TransferItem selectedItem = item.selectedItem;
        webAccessService.getClass();
        // State 0 and an empty errorMessage clear the earlier outcome before the item goes back
        // through enqueueTransfer.
        selectedItem.state = 0;
        selectedItem.errorMessage = "";
        webAccessService.enqueueTransfer(selectedItem);
        item.refresh();
    }

    public CancelLoadClickListener(HistoryListFragment item, int kind) {
        this.kind = kind;
        this.item = item;
    }
}
