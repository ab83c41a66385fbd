/*
 * A preference whose bound row layout must contain a view with the id button; on each bind, that
 * view gets whatever listener clickListener holds at that moment.
 */
package jp.co.belviren.WebAccess.FileExplorer.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import jp.co.belviren.WebAccess.R;

public class ButtonPreference extends Preference {
    /**
     * Read only at bind time, so a listener set after binding takes effect on the next bind, and a
     * null value clears the button's listener.
     */
    public View.OnClickListener clickListener;

    // --------------------------------------------------------------------------------------------------
    public ButtonPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // --------------------------------------------------------------------------------------------------
    @Override
    public final void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View button = holder.findViewById(R.id.button);
        button.setOnClickListener(this.clickListener);
    }
}
