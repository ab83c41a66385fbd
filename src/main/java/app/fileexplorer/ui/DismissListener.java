/*
 * Continues a queued paste when an overwrite dialog closes: it drops the handled head item from
 * the paste listener's list and processes the next one.
 */
package app.fileexplorer.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener
{
	public final EditMenu.PasteClickListener.OverwriteItem owner;
	
	 @Override
     public final void onDismiss(final DialogInterface dialog) {
         final EditMenu.PasteClickListener pasteListener = owner.pasteListener;
         final Activity activity = pasteListener.editMenu.activityRef.get();
         // With no live activity the queue is left unchanged and processing stops.
         if (activity == null) {
             return;
         }
         pasteListener.pasteItems.remove(0);
         pasteListener.processNext(activity);
     }
	 
	 public DismissListener(final EditMenu.PasteClickListener.OverwriteItem owner) {
	        super();
	        this.owner = owner;
	    }
}
