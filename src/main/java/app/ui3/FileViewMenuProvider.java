/*
 * Supplies the options menu for a file viewer fragment and acts on its items by reading and
 * changing that fragment's public fields directly. onPrepareMenu shows start or stop for the slide
 * show depending on whether a controller exists, and original or reduced size depending on the
 * adapter flag, so neither pair is ever visible at the same time. Starting or stopping the slide
 * show first signals the auto-logout timer if there is one. The start path creates the controller
 * while holding a lock on the fragment.
 */
package app.ui3;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;

import java.util.concurrent.Semaphore;

import app.fileexplorer.ui.LoginManager;
import app.fileexplorer.ui.SlideShowController;
import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class FileViewMenuProvider implements MenuProvider {

    public final FileViewFragment fragment;

    public FileViewMenuProvider(FileViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Add menu items here
        menuInflater.inflate(R.menu.file_view_menu, menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        // Stays false for unknown items, and for the original-size item when no photo view is
        // found, so the framework can pass the click on.
        boolean handled = false;
        if (menuItem.getItemId() == R.id.menu_original) {
            //Code to create a "Change display to original size" dialog:
            fragment.endImageViewer();//close the "Image viewer" (if open)
            /* Condition: the photo is displayed */
            if (fragment.viewSwitcher.findViewWithTag(fragment.photoIndex) != null) {
                // Reached only when the view switcher holds a view tagged with photoIndex.
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context, R.style.Theme_WebAxs_AlertDialog);
                builder.setTitle(fragment.context.getString(R.string.alert));
                builder.setMessage(fragment.context.getString(R.string.alert_original));
                //"OK" button processing
                builder.setPositiveButton(fragment.context.getString(R.string.ok), new DialogClickListener(2, fragment));
                //"Cancel" button processing
                builder.setNegativeButton(fragment.context.getString(R.string.cancel), null);
                // OK hands its action to DialogClickListener type 2 bound to the fragment, and
                // Cancel has a null listener that only dismisses; because the dialog is not
                // cancelable, only these buttons close it.
                builder.setCancelable(false);
                builder.show();
                handled = true;
            }
        } else if (menuItem.getItemId() == R.id.menu_reduction) {
            //Code for processing in the case of "Change display to reduced size"
            fragment.imageAdapter.originalSizeFlag = false;
            // Only the flag changes; onPrepareMenu then shows the original-size item again and
            // hides this one.
            handled = true;
        } else if (menuItem.getItemId() == R.id.menu_slideshow_start) {
            //Code to start a “slide show”
            // notify the login timer
            LoginManager.AutoLogoutTimer timerThread = fragment.viewModel.loader.timer;
            // Skipped when the loader holds no timer.
            if (timerThread != null) {
                timerThread.queue.offer(1);
            }
            synchronized (fragment) {
                Log.d("FileViewFragment", "[startSlideShow] mSlideShow:" + fragment.slideShow);
                if (fragment.slideShow == null) {
                    Log.d("FileViewFragment", "[startSlideShow] setScrollPosX(0)");
                    fragment.scrollOffsetX = 0;
                    fragment.contentWidth = 0;
                    fragment.slideShow = new SlideShowController();
                    fragment.slideShow.listener = fragment.new SlideShowCallback();
                    synchronized (fragment) {
                        if (fragment.permitSemaphore != null) {
                            fragment.permitSemaphore = null;
                            fragment.permitSemaphore = new Semaphore(0);
                        }
                    }
                    fragment.slideShow.semaphore = fragment.permitSemaphore;
                    fragment.slideShow.startSlideShow(WebAccessApplication.settings.slideshowInterval);
                }
            }
            handled = true;
        } else if (menuItem.getItemId() == R.id.menu_slideshow_stop) {
            //Code to stop the "slide show"
            // notify the login timer
            LoginManager.AutoLogoutTimer timerThread = fragment.viewModel.loader.timer;
            if (timerThread != null) {
                timerThread.queue.offer(1);
            }
            // Stopping goes through endImageViewer, the same call the original-size item makes
            // before its dialog.
            fragment.endImageViewer();
            handled = true;
        } else if (menuItem.getItemId() == R.id.menu_thumbs) {
            //Code to “return to thumbnail view”
            fragment.closeViewer();
            handled = true;
        } else if (menuItem.getItemId() == R.id.menu_tiles) {
            //Code to “return to file list”
            Bundle bundle = new Bundle();
            // The Bundle carries the string showTileMode under changeFileListMode and is posted
            // under FileViewFragmentKey on the parent fragment manager before the viewer closes.
            bundle.putString("changeFileListMode", "showTileMode");
            fragment.getParentFragmentManager().setFragmentResult("FileViewFragmentKey", bundle);
            fragment.closeViewer();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // findItem results are used without null checks, so these ids must exist in the inflated
        // file_view_menu.
        MenuItem itemStop = menu.findItem(R.id.menu_slideshow_stop);
        itemStop.setVisible(fragment.slideShow != null);
        MenuItem itemStart = menu.findItem(R.id.menu_slideshow_start);
        itemStart.setVisible(fragment.slideShow == null);

        // With the flag off, the original-size item is offered; with it on, the reduced-size item
        // is offered.
        if (!fragment.imageAdapter.originalSizeFlag) {
            MenuItem originalItem = menu.findItem(R.id.menu_original);
            originalItem.setVisible(true);
            MenuItem reductionItem = menu.findItem(R.id.menu_reduction);
            reductionItem.setVisible(false);
        } else {
            MenuItem originalItem = menu.findItem(R.id.menu_original);
            originalItem.setVisible(false);
            MenuItem reductionItem = menu.findItem(R.id.menu_reduction);
            reductionItem.setVisible(true);
        }
    }
}
