/*
 * Supplies the history screen's ViewPager2 pages: position 0 builds a HistoryListFragment and
 * position 1 an AutoHistoryListFragment.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class HistoryPagerAdapter extends FragmentStateAdapter {
    @Override
    public final int getItemCount() {
        // The page count follows the tab title list, so adding a title needs a matching case in
        // createFragment.
        return WebAccessHistoryActivity.TAB_TITLES.size();
    }
    @Override @NonNull
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new HistoryListFragment();
            case 1:
                return new AutoHistoryListFragment();
            default:
                return null;
        }
    }

    public HistoryPagerAdapter(FragmentActivity activity) {
        super(activity);
    }
}
