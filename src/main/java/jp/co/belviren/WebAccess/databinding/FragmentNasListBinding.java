/*
 * Groups the views of one screen layout into a single holder whose fields are all final and set
 * only by the constructor, so the set of views is fixed for the life of the binding. Two of the
 * views are StorageListView, the long-press drag-reorder list, and three are FloatingActionButton.
 */
package jp.co.belviren.WebAccess.databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.belviren.WebAccess.FileExplorer.storage.StorageListView;

/**
 * The views of layout fragment_nas_list, looked up once by NasListFragment.onCreateView.
 */
public final class FragmentNasListBinding {
    public final ConstraintLayout rootView;
    public final TextView nasListMsg;
    /**
     * Dragging rows on either StorageListView only starts once the screen calls setSortable(true)
     * and sets sortCallback; without both, a long press is not consumed.
     */
    public final StorageListView nasListView;
    public final StorageListView nasShareListView;
    public final FloatingActionButton addNASFabButton;
    public final LinearLayout addNASFabLayout;
    public final AppCompatTextView addNASFabTitle;
    public final FloatingActionButton fabButton;
    public final FrameLayout fabFramelayout;
    public final FloatingActionButton linkNASFab;
    public final LinearLayout linkNASFabLayout;
    public final AppCompatTextView linkNASFabTitle;
    public final Group sharedHeader;

    /**
     * Arguments are stored by position, and several share a type (three FloatingActionButton, two
     * StorageListView, two LinearLayout, two AppCompatTextView), so swapping two of the same type
     * compiles but binds the wrong view.
     */
    public FragmentNasListBinding(ConstraintLayout rootView, TextView nasListMsg, StorageListView nasListView,
            StorageListView nasShareListView, FloatingActionButton addNASFabButton, LinearLayout addNASFabLayout,
            AppCompatTextView addNASFabTitle, FloatingActionButton fabButton, FrameLayout fabFramelayout,
            FloatingActionButton linkNASFab, LinearLayout linkNASFabLayout, AppCompatTextView linkNASFabTitle,
            Group sharedHeader) {
        this.rootView = rootView;
        this.nasListMsg = nasListMsg;
        this.nasListView = nasListView;
        this.nasShareListView = nasShareListView;
        this.addNASFabButton = addNASFabButton;
        this.addNASFabLayout = addNASFabLayout;
        this.addNASFabTitle = addNASFabTitle;
        this.fabButton = fabButton;
        this.fabFramelayout = fabFramelayout;
        this.linkNASFab = linkNASFab;
        this.linkNASFabLayout = linkNASFabLayout;
        this.linkNASFabTitle = linkNASFabTitle;
        this.sharedHeader = sharedHeader;
    }
}
