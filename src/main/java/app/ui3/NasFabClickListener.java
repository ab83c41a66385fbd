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

    public NasFabClickListener(NasListFragment nasListFragment, int i) {
        this.id = i;
        this.fragment = nasListFragment;
    }

    public final void onClick(View view) {
        int i = this.id;
        NasListFragment nasListFragment = this.fragment;
        switch (i) {
            case 0:
                // Expands the FAB menu, or collapses it when it is already open
                if (!nasListFragment.fabExpanded) {
                    View view2 = nasListFragment.addLayout;
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    FloatingActionButton floatingActionButton = nasListFragment.linkFab;
                    if (floatingActionButton != null) {
                        floatingActionButton.show();
                    }
                    View view3 = nasListFragment.linkLayout;
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                    FloatingActionButton floatingActionButton2 = nasListFragment.mainFab;
                    if (floatingActionButton2 != null) {
                        floatingActionButton2.show();
                    }
                    nasListFragment.fabExpanded = true;
                    nasListFragment.addTitle.setVisibility(View.VISIBLE);
                    // A negative translationY moves a layout up. The two dimensions place the add
                    // and link rows at different heights above the main button.
                    nasListFragment.addLayout.animate().translationY(-nasListFragment.getResources().getDimension(R.dimen.fab_standard_60));
                    nasListFragment.linkFab.show();
                    nasListFragment.addLayout.setEnabled(true);
                    nasListFragment.linkTitle.setVisibility(View.VISIBLE);
                    nasListFragment.linkLayout.animate().translationY(-nasListFragment.getResources().getDimension(R.dimen.fab_standard_115));
                    nasListFragment.mainFab.show();
                    nasListFragment.linkLayout.setEnabled(true);
                    // While the menu is expanded, the add button becomes a close control, with a
                    // matching content description for accessibility.
                    nasListFragment.addFab.setImageResource(R.drawable.ic_close);
                    nasListFragment.addFab.setContentDescription(nasListFragment.getString(R.string.close_dialog));
                    Context context = nasListFragment.getActivity();
                    // Without an attached activity no background colour is set, but the frame
                    // still becomes clickable below.
                    if (context != null) {
                        nasListFragment.fabFrame.setBackgroundColor(context.getColor(R.color.fab_button_background_color));
                    }
                    nasListFragment.fabFrame.setClickable(true);
                    nasListFragment.notifyEditState();
                    return;
                }
                nasListFragment.collapseFab();
                return;
            case 2:
                // Adds a NAS: the settings screen opens with no file name.
                nasListFragment.nasPrefLauncher.launch(new Intent(nasListFragment.requireContext(), NasPrefActivity.class));
                nasListFragment.collapseFab();
                return;
            default:
                nasListFragment.showSharedStorageDialog(false);
                nasListFragment.exitEditMode();
                // The adapters are refreshed after exitEditMode, so they redraw in the new mode.
                // An IllegalStateException is only logged, so the title update and the collapse
                // still run.
                try {
                    nasListFragment.nasAdapter.notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                BaseAdapter shareAdapter = nasListFragment.shareAdapter;
                // shareAdapter may be null; in that case only the NAS list is refreshed.
                if (shareAdapter != null) {
                    try {
                        shareAdapter.notifyDataSetChanged();
                    } catch (IllegalStateException e2) {
                        e2.printStackTrace();
                    }
                }
                nasListFragment.updateTitle();
                nasListFragment.collapseFab();
                return;
        }
    }
}
