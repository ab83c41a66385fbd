package jp.co.belviren.WebAccess.SmaphoBackup.data;

import android.content.Context;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.PreferenceSBAccessor;

/**
 * Settings holding class for smartphone backup.
 */
public class SmaphoBackupPreference implements PreferenceSBAccessor.TransPreferenceSB {

    /**
     * Value of mSelectNasNo when no NAS is selected.
     */
    public static final int NOT_SELECT = -1;
    /**
     * These strings are the stored key names. Renaming one means fromPreference finds nothing
     * under the new key and keeps the field's current value.
     */
    private static final String WEB_PREF_TAG_BACKGROUND       = "Background";           //  Get background color from the front end
    private static final String WEB_PREF_TAG_OPEN_DIALOG      = "OpenDialogShow";       //  Get whether the dialog open from the front end
    private static final String WEB_PREF_TAG_MOBILE_RUN       = "MobileRun";            //  Get whether to allow the operation in mobile communication from the front end
    private static final String WEB_PREF_TAG_SELECT_POSITION  = "SelectPosition";       //  Get or selected NAS position from the front end
    private static final String WEB_PREF_TAG_POWER_CONNECT    = "mPowerConnect";        //  Validation check of only while charging
    private static final String WEB_PREF_TAG_SEQUENCE         = "Sequence";
    private static final String NAS_PREF_TAG_NETWORK          = "network";              //  Communication conditions (connection method)
    private static final String NAS_PREF_TAG_ESSID            = "essid";                //  Access Point Name
    private static final String NAS_PREF_TAG_FILE_SIZE        = "file_size";            //  Backup file size upper limit
    private static final String NAS_PREF_TAG_ROMING           = "roming";               //  Roaming
    private static final String NAS_PREF_TAG_BATTERY          = "battery";              //  Power connected only

    /**
     *  Constructor of settings holding class
     */
    public SmaphoBackupPreference(Context context) {
        //  Initialize the default value
        mNetwork     = Integer.valueOf(context.getResources().getStringArray(R.array.pref_network_value)[2]);       //  Backup initial value of the communication condition
        // Like the network default, this parses the third entry of its value array as an int. Each
        // array therefore needs at least three entries, and that entry must be numeric.
        mFileSize    = Integer.valueOf(context.getResources().getStringArray(R.array.pref_filesize_value)[2]);      //  Backup the maximum file size initial value
        // Roaming and power-connected-only both start disabled.
        mRoming      = false;           //  Backup allowed roaming initial value
        mPowerConnectOnly = false;            //  Connected only while the power backup initial value
    }
    /**
     *  Getter of the maximum file size in bytes
     */
    public long getFileSize() {
        // mFileSize is in megabytes. The cast to long comes before the multiplications so they do
        // not overflow int. For example, 100 gives 104,857,600 bytes, while 2048 computed in int
        // would wrap to a negative number.
        return (long)mFileSize*1024*1024;
    }
    @Override
    public PreferenceSBAccessor.PreferenceSB toPreference() {
        // The keys written here must match those read in fromPreference, or a value will not
        // survive a round trip.
        PreferenceSBAccessor.PreferenceSB pref = new PreferenceSBAccessor.PreferenceSB();
        pref.put(WEB_PREF_TAG_BACKGROUND,      mBackground);
        pref.put(WEB_PREF_TAG_OPEN_DIALOG,     mOpenDialogShow);
        pref.put(WEB_PREF_TAG_MOBILE_RUN,      mMobileRun);
        pref.put(WEB_PREF_TAG_SELECT_POSITION, mSelectNasNo);
        pref.put(WEB_PREF_TAG_POWER_CONNECT,   mPowerConnect);
        pref.put(WEB_PREF_TAG_SEQUENCE,        mSequence);
        pref.put(NAS_PREF_TAG_NETWORK,         mNetwork);
        pref.put(NAS_PREF_TAG_ESSID,           mEssid);
        pref.put(NAS_PREF_TAG_FILE_SIZE,       mFileSize);
        pref.put(NAS_PREF_TAG_ROMING,          mRoming);
        pref.put(NAS_PREF_TAG_BATTERY,         mPowerConnectOnly);
        return pref;
    }

    @Override
    public void fromPreference(PreferenceSBAccessor.PreferenceSB pref) {
        // Each get falls back to the field's current value, so a missing key leaves the
        // constructor or initializer default in place.
        mBackground      = pref.get(WEB_PREF_TAG_BACKGROUND,      mBackground);
        mOpenDialogShow  = pref.get(WEB_PREF_TAG_OPEN_DIALOG,     mOpenDialogShow);
        mMobileRun       = pref.get(WEB_PREF_TAG_MOBILE_RUN,      mMobileRun);
        mSelectNasNo     = pref.get(WEB_PREF_TAG_SELECT_POSITION, mSelectNasNo);
        mPowerConnect    = pref.get(WEB_PREF_TAG_POWER_CONNECT,   mPowerConnect);
        mSequence        = pref.get(WEB_PREF_TAG_SEQUENCE,        mSequence);
        mNetwork         = pref.get(NAS_PREF_TAG_NETWORK,         mNetwork);
        mEssid           = pref.get(NAS_PREF_TAG_ESSID,           mEssid);
        mFileSize        = pref.get(NAS_PREF_TAG_FILE_SIZE,       mFileSize);
        mRoming          = pref.get(NAS_PREF_TAG_ROMING,          mRoming);
        mPowerConnectOnly = pref.get(NAS_PREF_TAG_BATTERY,        mPowerConnectOnly);
    }

    /**
     * These initializers run before the constructor body, which then sets mNetwork, mFileSize,
     * mRoming and mPowerConnectOnly.
     */
    public int     mBackground = 0;
    public boolean mOpenDialogShow = true;
    public boolean mMobileRun = false;
    public boolean mPowerConnect = false;
    public int     mSelectNasNo = NOT_SELECT;
    public int     mSequence = 0;
    public int     mNetwork;
    public String  mEssid = "";
    public int     mFileSize;
    public boolean mRoming;
    public boolean mPowerConnectOnly;
}
