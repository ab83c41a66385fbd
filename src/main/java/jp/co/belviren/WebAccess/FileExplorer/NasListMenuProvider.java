/*
 * Supplies the options menu for NasListFragment, which has an edit item and a complete item.
 * onPrepareMenu shows one of the two according to the fragment's mode, and selecting either one
 * toggles edit mode.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import jp.co.belviren.WebAccess.R;

public final class NasListMenuProvider implements MenuProvider
{
    public final NasListFragment fragment;

    public NasListMenuProvider(NasListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.nas_list_menu_normal, menu);
    }

    @Override
    public void onPrepareMenu(@NonNull Menu menu) {
        MenuItem editItem = menu.findItem(R.id.menu_editnas);
        MenuItem completeItem = menu.findItem(R.id.menu_editnas_complete);

        // In edit mode only the complete item is shown, whatever the device counts are.
        if (fragment.mode == NasListFragment.NasListMode.EDIT) {
            editItem.setVisible(false);
            completeItem.setVisible(true);
            return;
        }

        // Edit is offered only when the two adapters together hold at least one row. For example,
        // 0 + 0 hides it and 0 + 1 shows it.
        int deviceCount = fragment.nasAdapter.getCount()
            + fragment.shareAdapter.getCount();
        editItem.setVisible(deviceCount != 0);
        completeItem.setVisible(false);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Both items toggle edit mode. Returning false for any other item leaves it to other menu
        // handlers.
        if (menuItem.getItemId() != R.id.menu_editnas
            && menuItem.getItemId() != R.id.menu_editnas_complete) {
            return false;
        }
        fragment.toggleEditMode();
        return true;
    }
}
