/*
 * Shows the settings screen: background colour, image quality, slideshow interval and, below
 * Android 11 when a secondary storage path and backup path are found, SD card root authorisation.
 * onCreatePreferences picks the preference XML, seeds defaults, overwrites the list values from
 * the application's loaded settings and wires click and change listeners. updateSummaries then
 * maps each list value back to a display string. When a tree URI comes back through the
 * file-select callbacks, handleSdCardUri checks whether the location is writable and either saves
 * the directory or shows an error dialog; on success onFilePicked also starts a migration thread.
 */
package app.ui3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

import documentfile.DocumentFile;
import documentfile.TreeDocumentFile;
import jp.co.belviren.WebAccess.FileExplorer.preference.ButtonPreference;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;
import app.media.FileUtil;
import app.prefs.AppSettings;

public class AppPreferenceFragment extends PreferenceFragmentCompat implements FileUtil.FileSelectCallback {
    /**
     * Static, so it is shared by every instance; onCreatePreferences sets it from the backup path,
     * and showSdCardRootError splits it to build its message.
     */
    public static String sdCardRoot;
    public static String sdCardPath;
    public ListPreference backgroundPreference;
    /**
     * Index into the background entry values; findIndexOfValue returns -1 when the stored value is
     * not among them.
     */
    public int backgroundIndex;
    public ListPreference imageQualityPreference;
    public Button navButton;
    public AppCompatDialog sdCardErrorDialog;
    public ListPreference slideshowIntervalPreference;
    public boolean hasSdCard = false;
    /**
     * Registered as a field initialiser so that registration happens while the fragment is being
     * created, as registerForActivityResult requires; results go to SettingsActionHandler with 4
     * as its second argument.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsActionHandler(this, 4));

    /**
     * Turns a horizontal swipe on a ViewFlipper into a page change. A swipe to the right steps
     * back and disables navButton; a swipe to the left steps forward and enables it. Neither step
     * goes past the view given as that end.
     */
    public final class FlipTouchListener implements View.OnTouchListener {
        public View nextView;
        public View previousView;
        public ViewFlipper flipper = null;
        public float startX = 0.0f;
        public float endX = 0.0f;

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d("AppPreferenceFragment", "onTouchFlick");
            int action = motionEvent.getAction();
            // The start X is taken on down and compared on up or cancel.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    this.endX = motionEvent.getX();
                    // startX < endX means the finger moved right; for example, down at 100 and up
                    // at 250 shows the previous view unless it is already showing. Equal X values
                    // change nothing.
                    if (this.startX < this.endX) {
                        if (this.flipper.getCurrentView() != this.previousView && this.flipper.getCurrentView() != this.previousView) {
                            this.flipper.showPrevious();
                        }
                        AppPreferenceFragment.this.navButton.setEnabled(false);
                    }
                    if (this.startX > this.endX) {
                        if (this.flipper.getCurrentView() != this.nextView) {
                            this.flipper.showNext();
                        }
                        AppPreferenceFragment.this.navButton.setEnabled(true);
                    }
                }
            } else {
                this.startX = motionEvent.getX();
            }
            // Returns true for every event, so the DOWN is consumed and the later UP or CANCEL is
            // delivered to this listener.
            return true;
        }

        public FlipTouchListener(ViewFlipper flipper, View previousView, View nextView) {
            this.flipper = flipper;
            this.previousView = previousView;
            this.nextView = nextView;
        }
    }

    // Walks the tree URI along the given path and reports whether the target exists.
    public static boolean hasSdCardAccess(Context context, String treeUri, String path) {
        boolean exists;
        try {
            Log.d("AppPreferenceFragment", "isSDCard:" + treeUri + ":" + path);
            TreeDocumentFile fromTreeUri = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
            DocumentFile documentFile = fromTreeUri;
            Log.d("AppPreferenceFragment", "docFile:" + fromTreeUri.uri);
            // The leading slash is dropped before splitting, so "/storage/XXXX/DCIM" gives
            // [storage, XXXX, DCIM]. Index 0 is skipped, index 1 is matched against the tree URI
            // text, and later indexes are looked up as child documents.
            String[] pathParts = path.replaceFirst("^/", "").split("/");
            Log.d("AppPreferenceFragment", "infopath:" + Arrays.toString(pathParts));
            String[] uriParts = fromTreeUri.uri.toString().split("/");
            for (int i = 0; i < pathParts.length; i++) {
                Log.d("AppPreferenceFragment", "infoPath:" + pathParts[i]);
                if (i != 0) {
                    if (i == 1) {
                        // When the volume name is not in the tree URI text, the last URI segment
                        // is accepted only if it has no encoded colon (%3A), does not contain
                        // primary, and also appears among the earlier segments; otherwise the
                        // result is false.
                        if (!((TreeDocumentFile) documentFile).uri.toString().contains(pathParts[i])) {
                            String lastSegment = uriParts[uriParts.length - 1];
                            if (lastSegment.split("%3A").length == 1) {
                                if (lastSegment.contains("primary")) {
                                    return false;
                                }
                                boolean found = false;
                                for (int j = 0; j < uriParts.length - 2; j++) {
                                    if (uriParts[j].contains(lastSegment)) {
                                        found = true;
                                    }
                                }
                                if (found) {
                                    continue;
                                }
                            }
                            return false;
                        }
                        // Above Android 10 the walk stops at the second part, and the answer is
                        // whether the third part is a direct child of the tree root.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            return documentFile.findFile(pathParts[i + 1]) != null;
                        }
                    } else {
                        // On older versions each further part descends one child level, and a
                        // missing child ends the walk with false.
                        documentFile = documentFile.findFile(pathParts[i]);
                        if (documentFile == null) {
                            return false;
                        }
                    }
                }
            }
            exists = documentFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return exists;
    }

    /**
     * Returns the writability result. On false, an error dialog is shown unless the activity is
     * finishing; on true, the directory is saved. A fragment with no activity returns false and
     * shows no dialog.
     */
    public final boolean handleSdCardUri(Uri uri, String path) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        boolean isStorageWritable = WebAccessApplication.isStorageWritable(uri, path);
        if (!isStorageWritable) {
            if (!activity.isFinishing()) {
                showSdCardRootError(activity);
            }
        } else {
            onSdCardAuthorized(uri, path);
        }
        return isStorageWritable;
    }

    public final void onSdCardAuthorized(Uri uri, String path) {
        WebAccessApplication.saveSdCardDirectory(uri, path);
        findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_authorized));
        // The error dialog field is cleared only after a successful dismiss; if the dismiss
        // throws, the field keeps its value.
        Dialog dialog = this.sdCardErrorDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                this.sdCardErrorDialog.dismiss();
                this.sdCardErrorDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onFilePicked(Uri uri, String rootPath, String path) {
        // The migration thread is requested only after the URI has passed the writability check
        // and been saved; a null thread means nothing is started.
        if (handleSdCardUri(uri, path)) {
            Thread startSdCardMigration = WebAccessApplication.instance.startSdCardMigration(rootPath, path);
            if (startSdCardMigration != null) {
                startSdCardMigration.start();
            }
        }
    }

    @Override
    public final void onFileSelected(Uri uri, String rootPath, String path) {
        // On Android 10 and below, when the application flags that a reload is required, rootPath
        // is saved with no writability check and no error dialog. Otherwise the normal check runs
        // against path.
        boolean reload = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && WebAccessApplication.reloadRequired;
        if (reload) {
            Log.d("migrationSDCard", "change to SD card root path to " + rootPath);
            onSdCardAuthorized(uri, rootPath);
            return;
        }
        handleSdCardUri(uri, path);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Remove the divider between preferences and refresh the list decorations
        setDivider(null);
        return onCreateView;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        FragmentActivity activity = getActivity();
        // sdCardPath is kept only when a backup path also exists. From Android 11 on, the SD card
        // entries are hidden whatever was found, which selects the XML without them.
        sdCardPath = WebAccessApplication.getSecondaryExternalDir(activity);
        String sdCardBackupPath = WebAccessApplication.getSdCardBackupPath(activity);
        sdCardRoot = sdCardBackupPath;
        if (sdCardBackupPath == null) {
            sdCardPath = null;
        }
        this.hasSdCard = sdCardPath != null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.hasSdCard = false;
        }
        PreferenceManager preferenceManager = getPreferenceManager();
        // This screen's preferences live in their own named shared preferences file; the values
        // shown are then overwritten below from the application settings.
        preferenceManager.setSharedPreferencesName("preference_temp.xml");
        if (this.hasSdCard) {
            addPreferencesFromResource(R.xml.app_pref);
        } else {
            addPreferencesFromResource(R.xml.app_pref_without_sdcard);
        }
        ListPreference listPreference = (ListPreference) findPreference("Background");
        this.backgroundPreference = listPreference;
        // Android 10 and later use the newer background arrays, where index 2 is the default and
        // is also the index used below when the settings follow the system; older versions default
        // to index 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listPreference.setEntries(listPreference.getContext().getResources().getTextArray(R.array.background_list));
            this.backgroundPreference.setEntryValues(R.array.background);
        } else {
            listPreference.setEntries(listPreference.getContext().getResources().getTextArray(R.array.background_list_old));
            this.backgroundPreference.setEntryValues(R.array.background_old);
        }
        this.backgroundPreference.setOnPreferenceChangeListener(new PreferenceChangeListener());
        if (this.backgroundPreference.getValue() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.backgroundPreference.setValueIndex(2);
            } else {
                this.backgroundPreference.setValueIndex(0);
            }
        }
        ListPreference imageQuality = (ListPreference) findPreference("ImageQuality");
        this.imageQualityPreference = imageQuality;
        imageQuality.setOnPreferenceChangeListener(new PreferenceChangeListener());
        if (imageQuality.getValue() == null) {
            imageQuality.setValueIndex(2);
        }
        findPreference("AutoUpload").setOnPreferenceClickListener(new SettingsActionHandler(this, 0));
        findPreference("PreferenceUpdate").setOnPreferenceClickListener(new AppPreferenceListener(this, 0));
        ListPreference slideshowInterval = (ListPreference) findPreference("SlideshowInterval");
        this.slideshowIntervalPreference = slideshowInterval;
        slideshowInterval.setOnPreferenceChangeListener(new PreferenceChangeListener());
        if (slideshowInterval.getValue() == null) {
            slideshowInterval.setValueIndex(3);
        }
        // Computed first from the stored preference value, then replaced below when an activity is
        // attached.
        this.backgroundIndex = this.backgroundPreference.findIndexOfValue(this.backgroundPreference.getValue());
        this.imageQualityPreference.findIndexOfValue(this.imageQualityPreference.getValue());
        this.slideshowIntervalPreference.findIndexOfValue(this.slideshowIntervalPreference.getValue());
        FragmentActivity currentActivity = getActivity();
        if (currentActivity != null) {
            WebAccessApplication.loadAppSettings(currentActivity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppSettings appSettings = WebAccessApplication.settings;
                // Following the system maps to index 2. Otherwise the index is looked up from the
                // stored colour as a string.
                if (appSettings.backgroundSystemDefault) {
                    this.backgroundIndex = 2;
                } else {
                    // The index is -1 when the stored colour, as a string, is not among the entry
                    // values.
                    this.backgroundIndex = this.backgroundPreference.findIndexOfValue(String.valueOf(appSettings.background));
                }
                this.backgroundPreference.setValueIndex(this.backgroundIndex);
                Log.v("AppPreferenceFragment", "load background index: " + this.backgroundIndex);
            } else {
                this.backgroundIndex = this.backgroundPreference.findIndexOfValue(String.valueOf(WebAccessApplication.settings.background));
                this.backgroundPreference.setValueIndex(this.backgroundIndex);
            }
            // Image quality values are stored as "widthxheight", so a size of 1280 by 720 is
            // looked up as "1280x720".
            StringBuilder imageSizeText = new StringBuilder();
            imageSizeText.append(String.valueOf(WebAccessApplication.settings.imageSize.first));
            imageSizeText.append("x");
            imageSizeText.append(String.valueOf(WebAccessApplication.settings.imageSize.second));
            this.imageQualityPreference.setValueIndex(this.imageQualityPreference.findIndexOfValue(imageSizeText.toString()));
            this.slideshowIntervalPreference.setValueIndex(this.slideshowIntervalPreference.findIndexOfValue(String.valueOf(WebAccessApplication.settings.slideshowInterval)));
        }
        if (this.hasSdCard) {
            findPreference("remove_sdcard_root").setOnPreferenceClickListener(new SettingsActionHandler(this, 1));
        }
        Preference copyright = findPreference("copyright");
        copyright.setSummary(copyright.getContext().getString(R.string.copyright));
        findPreference("copyright").setOnPreferenceClickListener(new AppPreferenceListener(this, 1));
        findPreference("oss_list").setOnPreferenceClickListener(new SettingsActionHandler(this, 2));
        findPreference("privacy").setOnPreferenceClickListener(new AppPreferenceListener(this, 2));
        findPreference("version").setSummary("1.79\u201313");
        findPreference("version").setOnPreferenceClickListener(new SettingsActionHandler(this, 3));
        ((ButtonPreference) findPreference("ok")).clickListener = new PreferenceClickListener(this, 0);
        // Summaries depend on the final list values, so this runs only after every value has been
        // set.
        updateSummaries();
        Locale locale = Locale.getDefault();
        Log.d("AppPreferenceFragment", "Locale : " + locale);
        // Titles are set again from string resources, which resolve against the current locale
        // logged just above.
        findPreference("Background").setTitle(R.string.setting_background_color);
        findPreference("ImageQuality").setTitle(R.string.setting_image_quality);
        findPreference("AutoUpload").setTitle(R.string.setting_autoupload);
        findPreference("SlideshowInterval").setTitle(R.string.setting_slideshow_interval);
        findPreference("version").setTitle(R.string.setting_version);
        findPreference("PreferenceUpdate").setTitle(R.string.preference_update_title);
        findPreference("copyright").setTitle(R.string.setting_copyright);
        findPreference("privacy").setTitle(R.string.setting_privacy);
    }

    /**
     * Stores the new value itself and refreshes the summaries, then returns false so the
     * preference framework does not store the value a second time.
     */
    public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            ((ListPreference) preference).setValue(newValue.toString());
            AppPreferenceFragment.this.updateSummaries();
            return false;
        }
    }

    public final void updateSummaries() {
        Log.d("AppPreferenceFragment", "setSummarys");
        // Each summary is looked up in a parallel string array by the index of the current value,
        // so every array must keep the same order as its entry values.
        this.backgroundPreference.setSummary(getResources().getStringArray(R.array.background_list)[this.backgroundPreference.findIndexOfValue(this.backgroundPreference.getValue())]);
        this.imageQualityPreference.setSummary(getResources().getStringArray(R.array.image_quality_list_string)[this.imageQualityPreference.findIndexOfValue(this.imageQualityPreference.getValue())]);
        this.slideshowIntervalPreference.setSummary(getResources().getStringArray(R.array.slide_interval_list_string)[this.slideshowIntervalPreference.findIndexOfValue(this.slideshowIntervalPreference.getValue())]);
        if (this.hasSdCard) {
            ContextWrapper activity = getActivity();
            if (activity == null) {
                return;
            }
            // Settings are reloaded before sdCardRootDirectory is read, so the summary reflects
            // what onSdCardAuthorized last saved; an empty value gives the unauthorised summary.
            WebAccessApplication.loadAppSettings(activity.getBaseContext());
            if (!WebAccessApplication.settings.sdCardRootDirectory.isEmpty()) {
                findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_authorized));
            } else {
                findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));
            }
        }
    }

    public final void showSdCardRootError(Context context) {
        Log.d("AppPreferenceFragment", "sdCardRootError");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(context.getString(R.string.sdcard_root_directory_error_alert_button), new AlertOkListener());
        AlertDialog dialog = builder.create();
        dialog.setTitle(context.getString(R.string.sdcard_root_directory_error_alert_title));
        // The message shows only the first two path parts of sdCardRoot; for
        // "/storage/XXXX/Android/data" it shows "/storage/XXXX".
        String[] pathParts = sdCardRoot.replaceFirst("^/", "").split("/");
        dialog.setMessage(context.getString(R.string.sdcard_root_directory_error_alert_message, "/" + pathParts[0] + "/" + pathParts[1]));
        // Any exception from show is printed and the dialog is not displayed.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
