/*
 * Holds a NAS connection's settings that are loaded from and saved to an XML preference file. The
 * static loader records the file on a new NasPreference and passes it to the two-argument
 * loadPrefFile to be filled. fromPreference reads four NAS keys from a map and toPreference writes
 * them back, on top of what the base StorageSettingPreference handles.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.content.Context;

import java.io.File;

public class NasPreferenceSBAccessor extends StorageSettingPreferenceAccessor {

    /**
     * プリファレンスファイル読込
     */
    public static NasPreference loadPrefFile(Context context, String filename) {
        File file = new File(filename);
        NasPreference nasPreferences= new NasPreference(context);
        nasPreferences.mFile = file;
        loadPrefFile(filename, nasPreferences);
        return nasPreferences;
    }

    public static class NasPreference extends StorageSettingPreference {
        private static final String NAS_PREF_TAG_NAS_NAME = "NasName";
        private static final String NAS_PREF_TAG_DNS_NAME = "DnsName";
        private static final String NAS_PREF_TAG_DNS_CHECK = "DnsCheck";
        private static final String NAS_PREF_TAG_NAME = "Name";

        public String mNasname;
        public String mName;
        public boolean mDnsCheck;
        public String mDnsName;

        public NasPreference(Context context) {
            super(context);
            mNasname = "";
            mName = "";
            mDnsCheck = false;
            mDnsName = "";
        }

        @Override
        public void fromPreference(PreferenceSB prefs) {
            super.fromPreference(prefs);
            // Each current field value serves as the default, so a key absent from the map keeps
            // the constructor's empty string or false.
            mName = prefs.get(NAS_PREF_TAG_NAME, mName);
            mNasname = prefs.get(NAS_PREF_TAG_NAS_NAME, mNasname);
            mDnsCheck = prefs.get(NAS_PREF_TAG_DNS_CHECK, mDnsCheck);
            mDnsName = prefs.get(NAS_PREF_TAG_DNS_NAME, mDnsName);
        }

        public PreferenceSB toPreference() {
            // The base class's map comes first and the NAS keys are added to it, so a base key
            // with one of these names would be overwritten.
            PreferenceSB prefs = super.toPreference();
            prefs.put(NAS_PREF_TAG_NAME, mName);
            prefs.put(NAS_PREF_TAG_NAS_NAME, mNasname);
            prefs.put(NAS_PREF_TAG_DNS_CHECK, mDnsCheck);
            prefs.put(NAS_PREF_TAG_DNS_NAME, mDnsName);
            return prefs;
        }
    }
}
