/*
 * Dialog preference that stores a number as a string and shows a caption as its summary. The
 * stored number selects an entry from NasDao, that entry's model is looked up with findIcon, and
 * the found entry's caption becomes the summary. Writing through setIndex persists the number and
 * refreshes the summary at once.
 */
package jp.co.belviren.WebAccess.FileExplorer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.nas.preference2.NasDao;
import settings.AppEntry;

import jp.co.belviren.WebAccess.WebAccessApplication;

/*
 * プリファレンスのカスタマイズ
 */
public class NasListPreference extends DialogPreference {
    public final String pendingValue;

    // --------------------------------------------------------------------------------------------------
    public NasListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.pendingValue = "";
    }

    // --------------------------------------------------------------------------------------------------
    public final void updateSummary() {
        // With nothing stored, "-1" is parsed; a stored string that is not an integer makes
        // parseInt throw. If either lookup returns null, the summary becomes empty.
        final AppEntry selected = NasDao.getEntry(Integer.parseInt(this.getPersistedString("-1")));
        final String key = selected != null ? selected.model : "";
        final AppEntry entry = WebAccessApplication.preferenceManager.findIcon(key);
        this.setSummary(entry != null ? entry.caption : "");
    }

    // --------------------------------------------------------------------------------------------------
    /**
     * Position of the chosen icon in the icon list, -1 for none.
     */
    public final int getIndex() {
        // Uses the same parse as updateSummary, so -1 comes back when nothing has been stored.
        return Integer.parseInt(this.getPersistedString("-1"));
    }

    public final void setIndex(final int index) {
        this.persistString(Integer.toString(index));
        this.updateSummary();
    }

    // --------------------------------------------------------------------------------------------------
    @Override
    public final void onSetInitialValue(final Object defaultValue) {
        // The default value is not written here; only the summary is refreshed from what is
        // already stored.
        this.updateSummary();
    }

    // --------------------------------------------------------------------------------------------------
    @Override
    public final Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getString(index);
    }
}
