/*
 * Dialog button listener that saves a confirmed Wi-Fi SSID as the fragment's SSID preference
 * summary, then sets hasChanges and refreshes the preference states.
 */
package app.autoupload;

import android.content.DialogInterface;

public final class EssidDialogClickListener implements DialogInterface.OnClickListener {

    public final String essid;
    public final int kind;
    public final BackupPreferenceFragment fragment;

    public EssidDialogClickListener(BackupPreferenceFragment fragment, String essid, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.essid = essid;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Kinds 0 and 1 come from the wifiTimePref and network branches of BackupSettingsListener.
        // Both cases do the same work, and the index of the clicked button is not used.
        switch (kind) {
            case 0: {
                fragment.essidPref.setSummary(essid);

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();

                return;
            }
            default: {
                fragment.essidPref.setSummary(essid);

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();

                return;
            }
        }
    }
}
