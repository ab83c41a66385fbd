/*
 * Handles clicks on two preference-screen buttons, chosen by index. Index 0 reloads stored
 * settings, copies the owner's background, image quality and slideshow interval selections into
 * WebAccessApplication.settings by mapping each selected position onto a resource array, then
 * saves and closes the activity. Any other index clears the SD card root and save path, saves,
 * updates the "remove_sdcard_root" summary and opens the system folder picker through the owner's
 * launcher. Both paths do nothing while the owner has no activity.
 */
package app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.preference.Preference;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class PreferenceClickListener implements View.OnClickListener {
    public final int index;
    public final AppPreferenceFragment owner;

    public PreferenceClickListener(AppPreferenceFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (index) {

            case 0:
                int backgroundIndex;
                Activity activity = owner.getActivity();
                if (activity != null) {
                    // Reloading first means settings fields not set below keep their stored
                    // values.
                    WebAccessApplication.loadAppSettings(activity);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        backgroundIndex = owner.backgroundPreference.findIndexOfValue(
                                owner.backgroundPreference.getValue());
                        Log.v("AppPreferenceFragment", "save background index: "
                                + backgroundIndex);
                        // On Android 10 and later, index 2 selects the system default and leaves
                        // the stored background number as it is; other indexes are parsed from
                        // R.array.background.
                        if (backgroundIndex == 2) {
                            WebAccessApplication.settings.backgroundSystemDefault = true;
                        } else {
                            WebAccessApplication.settings.backgroundSystemDefault = false;
                            WebAccessApplication.settings.background = Integer.parseInt(
                                    owner.getResources()
                                            .getStringArray(R.array.background)[backgroundIndex]
                            );
                        }
                    } else {
                        // Older versions always map the selection into R.array.background_old.
                        WebAccessApplication.settings.background = Integer.parseInt(
                                owner.getResources()
                                        .getStringArray(R.array.background_old)[owner.backgroundPreference.findIndexOfValue(
                                        owner.backgroundPreference.getValue())]
                        );
                    }
                    // The entry at the selected index is split on "x", so an entry such as
                    // "1280x720" becomes the pair (1280, 720).
                    String[] resolution = owner.getResources()
                            .getStringArray(R.array.image_quality_list)[
                            owner.imageQualityPreference.findIndexOfValue(
                                    owner.imageQualityPreference.getValue())]
                            .split("x");
                    WebAccessApplication.settings.imageSize =
                            new Pair(Integer.parseInt(resolution[0]),
                                    Integer.parseInt(resolution[1]));

                    // The interval is the integer parsed from the matching slide_interval_list
                    // entry.
                    WebAccessApplication.settings.slideshowInterval = Integer.parseInt(
                            owner.getResources()
                                    .getStringArray(R.array.slide_interval_list)[
                                    owner.slideshowIntervalPreference.findIndexOfValue(
                                            owner.slideshowIntervalPreference.getValue())]
                    );
                    WebAccessApplication.saveAppSettings();
                    activity.finish();
                }
                break;
            default:
                Activity activityInner = owner.getActivity();
                if (activityInner != null) {
                    WebAccessApplication.settings.sdCardRootDirectory = "";
                    WebAccessApplication.settings.sdCardSavePath = "";
                    activityInner.getBaseContext();
                    // The cleared values are saved before the picker opens, so the old folder
                    // stays cleared even if the user cancels.
                    WebAccessApplication.saveAppSettings();
                    Preference pref = owner.findPreference("remove_sdcard_root");
                    pref.setSummary(owner.getResources().getString(
                            R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // ACTION_OPEN_DOCUMENT_TREE asks the user to pick a directory, and the owner's
                    // launcher receives the result.
                    owner.filePickerLauncher.launch(intent);
                }
        }
    }
}
