package app.nas.preference2;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Button of the leave dialog of NasPreferenceFragment: discards the changes and closes the screen.
 * Nothing is written before Save, so closing is enough.
 */
public final class NasDialogClickListener implements DialogInterface.OnClickListener {
    public final NasPreferenceFragment fragment;
    public final int kind;

    public NasDialogClickListener(NasPreferenceFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
