/*
 * Maps the settings of one registered NAS between a key-value preference and the public fields of
 * NasPreference, on top of the common storage settings that the parent classes handle. Loading
 * goes through loadPrefFile, which checks that the file exists, records it in mFile and then fills
 * the object from it. Saving goes through toPreference, whose keys mirror the ones fromPreference
 * reads.
 */
package jp.co.belviren.WebAccess.Storage.accessor.nas;

import android.content.Context;

import java.io.File;

import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.Storage.accessor.StorageCommonPreferenceAccessor;

public class NasPreferenceAccessor  extends StorageCommonPreferenceAccessor {

    /**
     * The field initializers act as defaults, because fromPreference passes each current value as
     * the fallback for an absent key.
     */
    public static class NasPreference extends StorageCommonPreferenceAccessor.StorageCommonPreference {
        @SuppressWarnings("unused")
        private static final String TAG = "NasPreferenceAccessor";

        /**
         * These keys are public so other classes can use them on a preference directly; the name,
         * icon and login keys below stay private.
         */
        public static final String NAS_PREF_TAG_PASS_FLG = "password_flg";
        public static final String NAS_PREF_TAG_LOGIN_FLG = "login_flg";
        public static final String NAS_PREF_TAG_AUTO_LOGIN_FLG = "autologin_flg";

        private static final String NAS_PREF_TAG_NAME = "Name";
        private static final String NAS_PREF_TAG_NAS_NAME = "NasName";
        private static final String NAS_PREF_TAG_ICON = "Icon";
        private static final String NAS_PREF_TAG_ICON_NAME = "IconName";
        private static final String NAS_PREF_TAG_USER = "login";
        private static final String NAS_PREF_TAG_PASS = "password";

        /**
         * The key is "Nas_Share_Name" even though the field is mNasShareFullPath; changing this
         * string stops already saved files from loading the value.
         */
        private static final String NAS_PREF_TAG_NAS_SHARE_NAME = "Nas_Share_Name";

        public static final String NAS_PREF_TAG_DNS_CHECK = "DnsCheck";
        public static final String NAS_PREF_TAG_BUFFALO_MESSAGE_CHECK = "BuffaloMessageCheck";
        public static final String NAS_PREF_TAG_DNS_NAME = "DnsName";
        public static final String NAS_PREF_TAG_DNS_HOST = "DnsHost";
        public static final String NAS_PREF_TAG_DNS_PORT = "DnsPort";

        /**
         * Stays null unless the instance comes from loadPrefFile, which sets it to the file that
         * was read.
         */
        public File   mFile = null;
        public String mName = "";
        public String mNasName = "";
        public int    mIcon = 0;
        public String mIconName = "";
        public String mUser = "";
        public String mPass = "";
        public boolean mLoginFlg = false;
        public boolean mPassFlg = false;
        public boolean mAutoFlg = false;

		// Getting the value of SHARE_NAME can shorten of login
		public String  mNasShareFullPath = "";

        // DNS settings
        public boolean mDnsCheck = false;
        /**
         * Unlike the other flags this defaults to true, so a file without this key loads with the
         * check enabled.
         */
        public boolean mBuffaloMessageCheck = true;
        public String mDnsName = "";
        public String mDnsHost = "";
        public String mDnsPort = "";
		
		public NasPreference(Context context) {
            super(context);
        }

        /**
         * Calls the parent first so the shared keys load before the NAS-specific ones; a key
         * missing from the preference leaves its field unchanged, e.g. a file without DnsPort
         * keeps mDnsPort as "".
         */
        @Override
        public void fromPreference(PreferencesAccessor.Preference preference) {
            super.fromPreference(preference);
            mName = preference.get(NAS_PREF_TAG_NAME, mName);
            mNasName = preference.get(NAS_PREF_TAG_NAS_NAME, mNasName);
            mIcon = preference.get(NAS_PREF_TAG_ICON, mIcon);
            mIconName = preference.get(NAS_PREF_TAG_ICON_NAME, mIconName);
            mUser = preference.get(NAS_PREF_TAG_USER, mUser);
            mPass = preference.get(NAS_PREF_TAG_PASS, mPass);
            mLoginFlg = preference.get(NAS_PREF_TAG_LOGIN_FLG, mLoginFlg);
            mPassFlg = preference.get(NAS_PREF_TAG_PASS_FLG, mPassFlg);
            mAutoFlg = preference.get(NAS_PREF_TAG_AUTO_LOGIN_FLG, mAutoFlg);

			mNasShareFullPath = preference.get(NAS_PREF_TAG_NAS_SHARE_NAME, mNasShareFullPath);

            mDnsCheck = preference.get(NAS_PREF_TAG_DNS_CHECK, mDnsCheck);
            mBuffaloMessageCheck = preference.get(NAS_PREF_TAG_BUFFALO_MESSAGE_CHECK, mBuffaloMessageCheck);
            mDnsName = preference.get(NAS_PREF_TAG_DNS_NAME, mDnsName);
            mDnsHost = preference.get(NAS_PREF_TAG_DNS_HOST, mDnsHost);
            mDnsPort = preference.get(NAS_PREF_TAG_DNS_PORT, mDnsPort);
        }

        /**
         * Starts from the parent's preference and adds the same keys that fromPreference reads, so
         * both methods must be changed together; a key added only here is written but never loaded
         * back.
         */
        @Override
        public PreferencesAccessor.Preference toPreference() {
            PreferencesAccessor.Preference preference = super.toPreference();
            preference.put(NAS_PREF_TAG_NAME, mName);
            preference.put(NAS_PREF_TAG_NAS_NAME, mNasName);
            preference.put(NAS_PREF_TAG_ICON, mIcon);
            preference.put(NAS_PREF_TAG_ICON_NAME, mIconName);
            preference.put(NAS_PREF_TAG_USER, mUser);
            preference.put(NAS_PREF_TAG_PASS, mPass);
            preference.put(NAS_PREF_TAG_LOGIN_FLG, mLoginFlg);
            preference.put(NAS_PREF_TAG_PASS_FLG, mPassFlg);
            preference.put(NAS_PREF_TAG_AUTO_LOGIN_FLG, mAutoFlg);

			preference.put(NAS_PREF_TAG_NAS_SHARE_NAME, mNasShareFullPath);

            preference.put(NAS_PREF_TAG_DNS_CHECK, mDnsCheck);
            preference.put(NAS_PREF_TAG_BUFFALO_MESSAGE_CHECK, mBuffaloMessageCheck);
            preference.put(NAS_PREF_TAG_DNS_NAME, mDnsName);
            preference.put(NAS_PREF_TAG_DNS_HOST, mDnsHost);
            preference.put(NAS_PREF_TAG_DNS_PORT, mDnsPort);
            return preference;
        }
    }

    /**
     * Load a NAS preference file.
     * @param context	context
     * @param inFile	preference file path
     * @return loaded preference, or null if the file does not exist
     */
    public static NasPreference loadPrefFile(Context context, String inFile) {
        // Returns null without creating an object when the path does not exist; otherwise mFile is
        // set before the two-argument loadPrefFile fills the new instance.
        File file = new File(inFile);
        if (!file.exists()) {
            return null;
        }
        NasPreference nas = new NasPreference(context);
        nas.mFile = file;

        loadPrefFile(inFile, nas);

        return nas;
    }
}
