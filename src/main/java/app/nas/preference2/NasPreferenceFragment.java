/*
 * Shows the settings screen for one NAS entry, either a new one or one loaded from its own
 * preference file, and keeps its dependent fields in step. onCreatePreferences picks the file,
 * fills the preferences from defaults or from nas, records their starting values, then attaches
 * change listeners. ensureDisplayName and updateNasUrl both end in updateDependentPreferences,
 * which enables or disables related fields and raises the changed flag. confirmExit runs from the
 * back callback registered in onResume. It reads that flag and either finishes the activity or
 * shows a save/discard dialog.
 */
package app.nas.preference2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import listener.ActionClickListener;
import app.filebrowser.FragmentUtils;
import settings.AppEntry;
import jp.co.belviren.WebAccess.FileExplorer.preference.ButtonPreference;
import jp.co.belviren.WebAccess.FileExplorer.preference.NasListPreference;
import jp.co.belviren.WebAccess.FileExplorer.preference.PasswordPreference;
import jp.co.belviren.WebAccess.FileExplorer.util.ValidationUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import app.callarel.IconPreferenceLoader;
import app.prefs.PrefsAccessor;

public class NasPreferenceFragment extends PreferenceFragmentCompat {
    public static final int DEFAULT_FLAG;

    /**
     * Filled by nas.loadPref only on the edit path; its fields seed the preferences there, and
     * nas.index becomes nasIndex.
     */
    public final Nas nas;

    /** 登録orアップデートフラグ */
    public boolean isAddMode;

    public NasListPreference iconPreference;
    public EditTextPreference namePreference;
    public EditTextPreference nasNamePreference;
    public EditTextPreference loginPreference;
    public PasswordPreference passwordPreference;
    public CheckBoxPreference passwordCheck;
    public Preference urlPreference;
    /**
     * This group of fields is captured once in onCreatePreferences, after the defaults or loaded
     * values are applied and before any change listener is attached, so it holds the values as the
     * screen first showed them.
     */
    public String nameValue;
    public String nasNameValue;
    public String loginName;
    public String password;
    public boolean loginFlag;
    public boolean passwordFlag;
    public boolean buffaloMessageFlag;
    public int iconIndex;
    /**
     * Storage list position: -1 until onCreatePreferences runs, then the storage list size for a
     * new entry, or nas.index when editing.
     */
    public int nasIndex;
    /**
     * Preference file of the entry: taken from the FILE_NAME argument, or the first unused
     * nas_preference<i>.xml path in add mode.
     */
    public String fileName;
    /**
     * Raised by every updateDependentPreferences call and cleared at the end of
     * onCreatePreferences; confirmExit asks before leaving only when it is true or in add mode.
     */
    public boolean changed;
    public boolean autoLoginFlag = false;
    public EditTextPreference externalDnsNamePreference;
    public EditTextPreference externalDnsPortPreference;
    public CheckBoxPreference externalDnsCheck;
    public String externalDnsHost;
    public String externalDnsPort;
    public CheckBoxPreference buffaloMessageCheck;
    public CheckBoxPreference loginCheck;
    public CheckBoxPreference autoLoginCheck;
    public boolean externalDnsEnabled;
    /**
     * Kept so onResume can remove the previous callback before adding a new one.
     */
    private OnBackPressedCallback backCallback;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * nasIndex -1 and isAddMode false hold until onCreatePreferences decides between adding a new
     * entry and editing an existing one.
     */
    public NasPreferenceFragment() {
        this.nas = new Nas();
        this.isAddMode = false;
        this.nasIndex = -1;
        this.changed = false;
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference targetPreference) {
        Activity activity = getActivity();
        if (activity != null) {
            // A fragment already tagged "CustomPreference" means a dialog is showing, so a second
            // tap opens nothing.
            if (getParentFragmentManager().findFragmentByTag("CustomPreference") == null) {
                PreferenceDialogFragmentCompat dialogFragment = null;
                String key;
                if (targetPreference instanceof NasListPreference) {
                    key = targetPreference.getKey();
                    dialogFragment = new NasDao();
                    Bundle bundle = new Bundle(1);
                    bundle.putString("key", key);
                    dialogFragment.setArguments(bundle);
                } else if (targetPreference instanceof PasswordPreference) {
                    key = targetPreference.getKey();
                    dialogFragment = new PasswordPreferenceDialog();
                    Bundle bundle = new Bundle(1);
                    bundle.putString("key", key);
                    dialogFragment.setArguments(bundle);
                }

                if (dialogFragment != null) {
                    // PreferenceDialogFragmentCompat resolves its preference through the target
                    // fragment and the "key" argument, so both must be set before show.
                    dialogFragment.setTargetFragment(this, 0);
                    dialogFragment.show(this.getParentFragmentManager(), "CustomPreference");
                } else {
                    super.onDisplayPreferenceDialog(targetPreference);
                }
            }
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        FragmentActivity fragmentActivity = getActivity();

        // Action 0: extract ストレージプレファレンスのファイル名
        Bundle args = getArguments();
        if (args != null) {
            this.fileName = args.getString("FILE_NAME");
        }

        // Action 1: 新規追加の場合、ファイル名を決定する
        int titleRes = R.string.nas_edit_activity_title;
        // With no FILE_NAME, files are probed from index 0 upward; if nas_preference0.xml and
        // nas_preference1.xml exist, i stops at 2 and that path becomes fileName. A given
        // FILE_NAME skips this and stays in edit mode.
        if (this.fileName == null) {
            int i = 0;
            while (true) {
                File file = new File(PrefsAccessor.getPrefsPath(fragmentActivity) + "nas_preference" + i + ".xml");
                if (!file.exists()) {
                    this.isAddMode = true;
                    String path = file.getPath();
                    this.fileName = path;
                    this.nasIndex = WebAccessApplication.getStorageList().size();
                    titleRes = R.string.nas_add_activity_title;
                    break;
                }

                ++i;
            }
        }

        // Action 2: ActionBar設定
        setActionBarTitle(titleRes);

        // Action 3: 一次プレファレンスロード
        // Fields load against preference_temp.xml, while the entry itself is read only through
        // nas.loadPref on fileName.
        getPreferenceManager().setSharedPreferencesName("preference_temp.xml");
        this.addPreferencesFromResource(R.xml.nas_pref);

        // Action 4: プレファレンス初期化
        iconPreference = (NasListPreference) findPreference("Icon");
        namePreference = (EditTextPreference) findPreference("Name");
        // Each text field gets a bind listener from NasPreferenceListener or NasPreferenceCallback
        // with its own selector number; the handling lives in those classes.
        namePreference.setOnBindEditTextListener(new NasPreferenceListener(this, 0));
        nasNamePreference = (EditTextPreference) findPreference("NasName");
        nasNamePreference.setOnBindEditTextListener(new NasPreferenceCallback(this, 4));
        externalDnsCheck = (CheckBoxPreference) findPreference("external_dns_check");
        // These defaults apply before either branch below, and each branch sets the same
        // checkboxes again.
        externalDnsCheck.setChecked(false);
        externalDnsNamePreference = (EditTextPreference) findPreference("external_dns_name");
        externalDnsNamePreference.setOnBindEditTextListener(new NasPreferenceListener(this, 4));
        externalDnsPortPreference = (EditTextPreference) findPreference("external_dns_port");
        externalDnsPortPreference.setOnBindEditTextListener(new NasPreferenceCallback(this, 5));
        loginPreference = (EditTextPreference) findPreference("login");
        loginPreference.setOnBindEditTextListener(new NasPreferenceListener(this, 5));
        passwordPreference = (PasswordPreference) findPreference("password");
        buffaloMessageCheck = (CheckBoxPreference) findPreference("buffalo_message_flg");
        buffaloMessageCheck.setChecked(true);
        loginCheck = (CheckBoxPreference) findPreference("login_flg");
        passwordCheck = (CheckBoxPreference) findPreference("password_flg");
        autoLoginCheck = (CheckBoxPreference) findPreference("autologin_flg");
        urlPreference = findPreference("URL");

        // Action 5: プレファレンス値設定
        if (isAddMode) {
            namePreference.setText("");
            nasNamePreference.setText("");
            externalDnsNamePreference.setText("http://");
            externalDnsPortPreference.setText("");
            loginPreference.setText("");
            passwordPreference.password = "";
            externalDnsCheck.setChecked(false);
            buffaloMessageCheck.setChecked(true);
            loginCheck.setChecked(false);
            passwordCheck.setChecked(false);
            autoLoginCheck.setChecked(false);

            String txt = "-1";
            // -1 is also what the edit path yields when the entry has no icon name.
            this.iconPreference.setIndex(Integer.parseInt(txt));
        } else {
            nas.loadPref(fragmentActivity, this.fileName);
            String iconName = this.nas.iconName;
            int iconIndex = -1;
            // A stored icon name is mapped to its AppEntry, and that entry's normalized model is
            // searched for in iconList; a name with no matching model falls back to position 0,
            // while an empty name keeps -1.
            if (iconName != null && !iconName.equals("")) {
                final AppEntry entry = WebAccessApplication.preferenceManager.findIcon(iconName);

                if (entry != null) {
                    IconPreferenceLoader loader = WebAccessApplication.preferenceManager;
                    String model = IconPreferenceLoader.normalizeModelName(entry.model);
                    // 正規化したモデル名と一致するアイコンの位置を探す
                    for (int i = 0; i < loader.iconList.size(); i++) {
                        if (model.equals(loader.iconList.get(i).model)) {
                            iconIndex = i;
                            break;
                        }
                    }
                }

                if (iconIndex < 0) {
                    iconIndex = 0;
                }
            }

            String iconValue = Integer.toString(iconIndex);
            // iconValue is never null here, so this only skips setIndex when the preference
            // already holds the same index.
            if (!(iconValue == null || Integer.toString(iconPreference.getIndex()).equals(iconValue))) {
                iconPreference.setIndex(iconIndex);
            }
            namePreference.setText(this.nas.name);
            nasNamePreference.setText(this.nas.hostAddress);
            buffaloMessageCheck.setChecked(this.nas.active);
            externalDnsCheck.setChecked(this.nas.useCustomUrl);
            externalDnsNamePreference.setText(this.nas.baseUrl);
            externalDnsPortPreference.setText(this.nas.port);
            // The login text comes from nas.deviceId only when nas.encrypted is set, and
            // loginCheck mirrors that same flag.
            if (this.nas.encrypted) {
                loginPreference.setText(this.nas.deviceId);
            } else {
                loginPreference.setText("");
            }

            // The password comes from nas.mountPath only when nas.passiveMode is set;
            // passwordCheck mirrors that flag and autoLoginCheck mirrors nas.verifySsl.
            if (this.nas.passiveMode) {
                passwordPreference.password = this.nas.mountPath;
            } else {
                passwordPreference.password = "";
            }

            loginCheck.setChecked(this.nas.encrypted);
            this.passwordCheck.setChecked(this.nas.passiveMode);
            this.autoLoginCheck.setChecked(this.nas.verifySsl);
            this.nasIndex = this.nas.index;
        }

        this.nameValue = namePreference.getText();
        this.nasNameValue = nasNamePreference.getText();
        this.loginName = loginPreference.getText();
        this.password = passwordPreference.password;
        this.iconIndex = iconPreference.getIndex();
        this.buffaloMessageFlag = buffaloMessageCheck.isChecked();
        loginFlag = loginCheck.isChecked();
        passwordFlag = passwordCheck.isChecked();
        this.autoLoginFlag = this.autoLoginCheck.isChecked();
        this.externalDnsEnabled = externalDnsCheck.isChecked();
        this.externalDnsHost = externalDnsNamePreference.getText();
        this.externalDnsPort = externalDnsPortPreference.getText();

        // Both calls end in updateDependentPreferences, which sets changed to true; the reset
        // below must stay after them, or an untouched screen would count as edited.
        ensureDisplayName();

        updateNasUrl();

        this.changed = false;
        // Change listeners are attached only after all values and summaries are in place; like the
        // bind listeners, each carries a selector number for its class.
        this.iconPreference.setOnPreferenceChangeListener(new NasPreferenceCallback(this, 6));
        buffaloMessageCheck.setOnPreferenceChangeListener(new NasPreferenceListener(this, 6));
        loginCheck.setOnPreferenceChangeListener(new NasPreferenceCallback(this, 7));
        loginPreference.setOnPreferenceChangeListener(new NasPreferenceListener(this, 7));
        passwordCheck.setOnPreferenceChangeListener(new NasPreferenceCallback(this, 8));
        passwordPreference.setOnPreferenceChangeListener(new NasPreferenceCallback(this, 0));
        namePreference.setOnPreferenceChangeListener(new NasPreferenceListener(this, 1));
        nasNamePreference.setOnPreferenceChangeListener(new NasPreferenceCallback(this, 1));
        this.autoLoginCheck.setOnPreferenceChangeListener(new NasPreferenceListener(this, 2));
        this.externalDnsCheck.setOnPreferenceChangeListener(new NasPreferenceCallback(this, 2));
        this.externalDnsNamePreference.setOnPreferenceChangeListener(new NasPreferenceListener(this, 3));
        this.externalDnsPortPreference.setOnPreferenceChangeListener(new NasPreferenceCallback(this, 3));
        ((ButtonPreference) findPreference("nas_ok")).clickListener = new ActionClickListener(8, this);

        Locale locale = Locale.getDefault();
        Log.d("NasPreferenceFragment", "Locale : " + locale);

        // Titles are set in code from string resources on every creation, overriding whatever the
        // XML gives.
        findPreference("Name").setTitle(R.string.nas_display_name);
        findPreference("NasName").setTitle(R.string.nas_name);
        findPreference("Icon").setTitle(R.string.nas_icon);
        findPreference("external_dns_check").setTitle(R.string.setting_external_dns_check);
        findPreference("external_dns_name").setTitle(R.string.setting_external_dns_host_name);
        findPreference("external_dns_port").setTitle(R.string.setting_external_dns_port_number);
        findPreference("buffalo_message_flg").setTitle(R.string.setting_buffalo_message_check_label);
        findPreference("login_flg").setTitle(R.string.user_regist_check);
        findPreference("login").setTitle(R.string.nas_user_name);
        findPreference("password_flg").setTitle(R.string.pass_regist_check);
        findPreference("password").setTitle(R.string.nas_password);
        findPreference("autologin_flg").setTitle(R.string.autologin);

        // An unchecked login or password box leaves its field empty, even when the stored entry
        // has a value.
        if (!loginCheck.isChecked())
            loginPreference.setText("");

        if (!passwordCheck.isChecked())
            passwordPreference.password = "";

    }

    /**
     * Recomputes which fields are usable from the current checkbox and text state, and marks the
     * screen as changed.
     */
    public final void updateDependentPreferences() {
        // External DNS and the NAS name are alternatives: with the DNS box checked, the host and
        // port fields are enabled, and the NAS name and buffalo message box are disabled.
        if (this.externalDnsCheck.isChecked()) {
            this.nasNamePreference.setEnabled(false);
            this.externalDnsNamePreference.setEnabled(true);
            this.externalDnsPortPreference.setEnabled(true);
            this.buffaloMessageCheck.setEnabled(false);
        } else {
            this.nasNamePreference.setEnabled(true);
            this.externalDnsNamePreference.setEnabled(false);
            this.externalDnsPortPreference.setEnabled(false);
            this.buffaloMessageCheck.setEnabled(true);
        }

        // The password summary is always blank, so the password never shows on the screen itself.
        this.passwordPreference.setSummary("");

        boolean hasLoginName = false;
        if (this.loginCheck.isChecked()) {
            String loginValue = this.loginPreference.getText();

            if (loginValue.length() > 0) {
                this.loginPreference.setSummary(loginValue);
                hasLoginName = true;
            }
        } else {
            this.loginPreference.setText("");
            this.loginPreference.setSummary("");
            this.passwordCheck.setChecked(false);
        }

        boolean hasPassword = false;
        if (this.passwordCheck.isChecked()) {
            String passwordValue = this.passwordPreference.password;
            if (passwordValue.length() > 0) {
                hasPassword = true;
            }
        } else {
            this.passwordPreference.password = "";
        }

        // Auto login needs both a non-empty user name and a non-empty password; otherwise it is
        // unchecked and disabled. For example, with login "admin" and an empty password, it stays
        // off.
        boolean canUseAutoLogin = hasLoginName && hasPassword;
        if (!canUseAutoLogin)
            this.autoLoginCheck.setChecked(false);

        this.autoLoginCheck.setEnabled(canUseAutoLogin);
        this.changed = true;
    }

    /**
     * Gives the display name a value or a prompt: an empty name copies the NAS name, or shows the
     * input prompt when that is empty too.
     */
    public final void ensureDisplayName() {
        String displayName = this.namePreference.getText();

        if (displayName.length() <= 0) {
            String nasName = this.nasNamePreference.getText();

            if (nasName.equals("")) {
                this.namePreference.setSummary(getString(R.string.nas_display_name_input));
            } else {
                this.namePreference.setText(nasName);
                this.namePreference.setSummary(nasName);
            }
        } else {
            this.namePreference.setSummary(displayName);
        }

        this.updateDependentPreferences();
    }

    /**
     * Builds the preview URL shown as the URL summary, refreshes the host, DNS and port summaries,
     * and checks the NAS name.
     */
    public final void updateNasUrl() {
        String useSecureInternetConnect = "http://";
        String nasName;

        nasName = this.nasNamePreference.getText();


        String editTextContent = this.externalDnsNamePreference.getText();
        String dnsPort = this.externalDnsPortPreference.getText();

        boolean updateNameField = false;

        if (this.externalDnsCheck.isChecked()) {
            if (editTextContent == null)
                editTextContent = "";

            if (!editTextContent.contains("://")) {
                editTextContent = String.format(Locale.ROOT, "http://%s", editTextContent);
                updateNameField = true;
            }

            if (!Objects.equals(editTextContent, useSecureInternetConnect)) {
                try {
                    String[] parts = editTextContent.split("://");

                    if (parts[1] != null) {
                        String url;
                        if (parts[1].contains("/")) {
                            // ホスト名の直後にポート番号を挿入する
                            StringBuilder urlBuilder = new StringBuilder();
                            urlBuilder.append(parts[0]);
                            urlBuilder.append("://");
                            String[] segments = parts[1].split("/");

                            for (int i = 0; i < segments.length; ++i) {
                                if (i == 0) {
                                    urlBuilder.append(segments[0]);
                                    urlBuilder.append(":");
                                    urlBuilder.append(this.externalDnsPortPreference.getText());
                                } else {
                                    urlBuilder.append(segments[i]);
                                }

                                urlBuilder.append("/");
                            }

                            url = urlBuilder.toString();
                        } else {
                            StringBuilder urlBuilder = new StringBuilder();
                            urlBuilder.append(editTextContent);
                            urlBuilder.append(":");
                            urlBuilder.append(this.externalDnsPortPreference.getText());
                            urlBuilder.append("/");
                            url = urlBuilder.toString();
                        }

                        this.urlPreference.setSummary(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.urlPreference.setSummary("");
            }
        } else {
            String bufaloNasUrl = getString(R.string.buffalonas_url);
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("http://");
            urlBuilder.append(bufaloNasUrl);
            urlBuilder.append("/");
            urlBuilder.append(nasName);
            String urlString = urlBuilder.toString();
            this.urlPreference.setSummary(urlString);
        }

        this.nasNamePreference.setSummary(nasName);

        // Only the scheme-added text is written back, so a field that already has "://" is not
        // rewritten.
        if (updateNameField)
            this.externalDnsNamePreference.setText(editTextContent);

        this.externalDnsNamePreference.setSummary(editTextContent);
        this.externalDnsPortPreference.setSummary(dnsPort);

        // A non-empty NAS name counts as valid when Uri.parse does not throw. In that case the
        // login summary is cleared and an empty display name is filled from the NAS name;
        // otherwise the host summary shows the format error.
        if (nasName.length() > 0) {
            boolean isValidUrl;

            try {
                Uri.parse(nasName);
                isValidUrl = true;
            } catch (Exception e) {
                isValidUrl = false;
            }

            if (isValidUrl) {
                this.loginCheck.setSummary("");

                String displayName = this.namePreference.getText();
                if (displayName.length() == 0) {
                    this.namePreference.setText(nasName);
                    this.namePreference.setSummary(nasName);
                    // ensureDisplayName re-runs updateDependentPreferences, and it runs once more
                    // at the end of this method.
                    this.ensureDisplayName();
                }
            } else {
                String errorMessage = this.getString(R.string.format_error_url);
                this.nasNamePreference.setSummary(errorMessage);
            }
        } else {
            String emptyMessage = this.getString(R.string.nas_name_input);
            this.nasNamePreference.setSummary(emptyMessage);
        }

        this.updateDependentPreferences();
    }

    /**
     * Decides what leaving the screen does: finish directly when nothing changed in edit mode,
     * otherwise show a dialog whose buttons depend on whether the required fields are filled.
     */
    public final void confirmExit() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (this.changed || isAddMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
            String title = getString(R.string.nas_edit_exit);

            builder.setTitle(title);

            boolean specialCase = false;
            String host = nasNamePreference.getText();

            if (!externalDnsCheck.isChecked()) {
                if ((host.length() > 0) && (namePreference.getText().length() > 0)) {
                    specialCase = true;
                }
            } else {
                if ((externalDnsNamePreference.getText().length() > 0 && !externalDnsNamePreference.getText().equals("http://") && externalDnsPortPreference.getText().length() > 0)) {
                    if ((namePreference.getText().length() > 0)) {
                        specialCase = true;
                    }
                }
            }

            String message;

            // For incomplete input, each missing field's label is added after a "\n\n *" separator
            // through FragmentUtils.startBuilder. With external DNS on, the display name, host and
            // port are checked; otherwise only the NAS name is.
            if (!specialCase) {
                message = getString(R.string.nas_edit_exit_message_start);
                if (externalDnsCheck.isChecked()) {
                    if (Objects.equals(namePreference.getText(), ""))
                        message = FragmentUtils.startBuilder(message, "\n\n *").append(getString(R.string.nas_display_name)).toString();
                    if (Objects.equals(externalDnsNamePreference.getText(), "") || Objects.equals(externalDnsNamePreference.getText(), "http://"))
                        message = FragmentUtils.startBuilder(message, "\n\n *").append(getString(R.string.setting_external_dns_host_name)).toString();
                    if (Objects.equals(externalDnsPortPreference.getText(), ""))
                        message = FragmentUtils.startBuilder(message, "\n\n *").append(getString(R.string.setting_external_dns_port_number)).toString();
                } else {
                    if (nasNamePreference.getText().equals(""))
                        message = FragmentUtils.startBuilder(message, "\n\n *").append(getString(R.string.nas_name)).toString();
                }

                message += "\n\n" + getString(R.string.nas_edit_exit_message_end);
                builder.setMessage(message);
            } else {
                Log.d("NasPreferenceFragment", "nasdirectory.example");
                String hostName = nasNamePreference.getText().replace(" ", "");

                // Unless external DNS is on, the NasName with spaces removed must pass both ValidationUtil
                // checks. Only then does the dialog get the positive button; otherwise only the
                // failure text shows.
                if (externalDnsCheck.isChecked() || (ValidationUtil.isValidForLengthOfNasComName(hostName) && ValidationUtil.isValidateForInputCharPatternOfNasComName(hostName))) {
                    title = getString(R.string.nas_edit_msg);

                    builder.setMessage(title);
                    // The positive button uses the ActionClickListener from app.ui3, a different
                    // class from the one on the OK preference, with the same selector 8.
                    app.ui3.ActionClickListener okListener = new app.ui3.ActionClickListener(8, this);
                    builder.setPositiveButton(getString(R.string.nas_edit_positive_button), okListener);
                } else {
                    message = getString(R.string.text_setting_buffaloname_alert_fail);
                    message += "\n\n" + getString(R.string.nas_edit_exit_message_end);
                    builder.setMessage(message);
                }
            }

            String cancelRegist = getString(R.string.cancel_regist);
            // The neutral button is always offered, through NasDialogClickListener with selector
            // 1; the negative button has no listener and only closes the dialog.
            NasDialogClickListener cancelRegistListener = new NasDialogClickListener(this, 1);
            builder.setNeutralButton(cancelRegist, cancelRegistListener);

            title = getString(R.string.cancel);
            builder.setNegativeButton(title, null);

            builder.setCancelable(true);
            builder.create().show();
        } else {
            // Nothing changed in edit mode, so the activity finishes with no prompt.
            Activity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.finish();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                Log.v("NasPreferenceFragment", "onBackButton");
                confirmExit();
            }
        };
        ComponentActivity activity = this.requireActivity();
        LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
        // Removing the earlier callback keeps repeated resumes from stacking several confirmExit
        // handlers.
        if (this.backCallback != null) {
            this.backCallback.remove();
        }
        this.backCallback = callback;
        // Bound to the view lifecycle, so the dispatcher drops the callback when the view is
        // destroyed.
        activity.getOnBackPressedDispatcher().addCallback(lifecycleOwner, callback);
    }

    /**
     * Sets the title only when the host is an AppCompatActivity with a support action bar;
     * otherwise it does nothing.
     */
    public final void setActionBarTitle(int resourceTitle) {
        Activity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            AppCompatActivity actionBarActivity = (AppCompatActivity) activity;
            ActionBar actionBar = actionBarActivity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(resourceTitle);
            }
        }
    }
}
