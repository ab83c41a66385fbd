/*
 * Each instance is bound to one NasListFragment and one id fixed at construction, and onClick
 * works directly on that fragment's FAB views, adapters and fabExpanded flag. Expanding shows the
 * add and link rows, slides them up, swaps the main icon to a close icon and tints the frame;
 * every other path ends in collapseFab, including a click with id 0 while the menu is already
 * open.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.FileExplorer.preference.NasPrefActivity;
import jp.co.belviren.WebAccess.R;

/**
 * Click handler shared by the FAB controls of a NasListFragment. An id of 0 toggles the FAB menu,
 * 2 adds a NAS; any other value asks for a shared link, leaves edit mode and collapses the menu.
 */
public final class NasFabClickListener implements View.OnClickListener {
    public final int id;
    public final NasListFragment fragment;

    public NasFabClickListener(NasListFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                // Expands the FAB menu, or collapses it when it is already open
                if (!fragment.fabExpanded) {
                    View addLayout = fragment.addLayout;
                    if (addLayout != null) {
                        addLayout.setVisibility(View.VISIBLE);
                    }
                    FloatingActionButton linkFab = fragment.linkFab;
                    if (linkFab != null) {
                        linkFab.show();
                    }
                    View linkLayout = fragment.linkLayout;
                    if (linkLayout != null) {
                        linkLayout.setVisibility(View.VISIBLE);
                    }
                    FloatingActionButton mainFab = fragment.mainFab;
                    if (mainFab != null) {
                        mainFab.show();
                    }
                    // Set before the animations so the next click with id 0 takes the collapse
                    // path.
                    fragment.fabExpanded = true;
                    fragment.addTitle.setVisibility(View.VISIBLE);
                    // Rows slide up by negative dimensions, the link row farther than the add row,
                    // so they stack above the button instead of overlapping.
                    fragment.addLayout.animate().translationY(-fragment.getResources().getDimension(R.dimen.fab_standard_60));
                    fragment.linkFab.show();
                    fragment.addLayout.setEnabled(true);
                    fragment.linkTitle.setVisibility(View.VISIBLE);
                    fragment.linkLayout.animate().translationY(-fragment.getResources().getDimension(R.dimen.fab_standard_115));
                    fragment.mainFab.show();
                    fragment.linkLayout.setEnabled(true);
                    // The content description changes with the icon so accessibility services
                    // announce the close action.
                    fragment.addFab.setImageResource(R.drawable.ic_close);
                    fragment.addFab.setContentDescription(fragment.getString(R.string.close_dialog));
                    Context context = fragment.getActivity();
                    // getActivity is null once the fragment is detached; the frame is then left
                    // untinted but still made clickable.
                    if (context != null) {
                        fragment.fabFrame.setBackgroundColor(context.getColor(R.color.fab_button_background_color));
                    }
                    fragment.fabFrame.setClickable(true);
                    fragment.notifyEditState();
                    return;
                }
                fragment.collapseFab();
                return;
            case 2:
                // Adds a NAS: the settings screen opens with no file name.
                fragment.nasPrefLauncher.launch(new Intent(fragment.requireContext(), NasPrefActivity.class));
                // Collapses right after launching, without waiting for the settings screen's
                // result.
                fragment.collapseFab();
                return;
            default:
                fragment.showSharedStorageDialog(false);
                fragment.exitEditMode();
                // An IllegalStateException from either adapter refresh is printed and swallowed so
                // the title update and collapse still run.
                try {
                    fragment.nasAdapter.notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // shareAdapter may be null, and its refresh is then skipped, unlike nasAdapter's.
                BaseAdapter shareAdapter = fragment.shareAdapter;
                if (shareAdapter != null) {
                    try {
                        shareAdapter.notifyDataSetChanged();
                    } catch (IllegalStateException e2) {
                        e2.printStackTrace();
                    }
                }
                fragment.updateTitle();
                fragment.collapseFab();
                return;
        }
    }
}
