package app.nas.preference2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.List;

import jp.co.belviren.WebAccess.FileExplorer.preference.NasListPreference;
import jp.co.belviren.WebAccess.WebAccessApplication;
import settings.AppEntry;

/**
 * The icon list of the NAS settings: the dialog of NasListPreference, which stores the position
 * of the chosen model in the icon list (WebAccessApplication.preferenceManager.iconList).
 */
public class NasDao extends PreferenceDialogFragmentCompat {
    public int selectedIndex = -1;

    /**
     * The model at index in the icon list, or null when index is outside it.
     */
    public static AppEntry getEntry(int index) {
        List<AppEntry> icons = WebAccessApplication.preferenceManager.iconList;
        if (index < 0 || index >= icons.size()) {
            return null;
        }
        return icons.get(index);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        List<AppEntry> icons = WebAccessApplication.preferenceManager.iconList;
        String[] captions = new String[icons.size()];
        for (int i = 0; i < captions.length; i++) {
            captions[i] = icons.get(i).caption;
        }
        this.selectedIndex = ((NasListPreference) getPreference()).getIndex();
        builder.setSingleChoiceItems(captions, this.selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NasDao.this.selectedIndex = which;
            }
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        NasListPreference preference = (NasListPreference) getPreference();
        if (positiveResult && this.selectedIndex >= 0
                && preference.callChangeListener(String.valueOf(this.selectedIndex))) {
            preference.setIndex(this.selectedIndex);
        }
    }
}
