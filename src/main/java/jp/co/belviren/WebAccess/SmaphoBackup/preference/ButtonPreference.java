/*
 * Preference row that carries a button whose click listener is supplied by the owner and attached
 * each time the row's view is bound.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import jp.co.belviren.WebAccess.R;

public class ButtonPreference extends Preference {
    View.OnClickListener mClickListener;

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    protected void onBindView(View view) {
        // The row layout must contain a view with id button, and it is looked up again on every
        // bind.
        View button = view.findViewById(R.id.button);
        button.setOnClickListener(mClickListener);
        super.onBindView(view);
    }

}
