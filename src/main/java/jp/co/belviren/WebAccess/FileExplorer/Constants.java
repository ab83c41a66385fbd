/*
 * Holds shared constants: two URI-style prefixes, a set of storage paths, and a fixed feature
 * flag.
 */
package jp.co.belviren.WebAccess.FileExplorer;

public class Constants {
	public static final String SCHEMA_LOCAL                = "local:/";

    public static final String SCHEMA_FILE                 = "file:/";

    public static final String WEBACCESS_DIR               = "/Buffalo/WebAccess/";
    /**
     * Each subfolder path is built from the base directory, which already ends with a slash, so
     * the download path is the base followed by "Download/" with no extra separator.
     */
    public static final String DOWNLOAD_DIR                = WEBACCESS_DIR + "Download/";
    public static final String OPEN_DIR                    = WEBACCESS_DIR + "Open/";
    public static final String TEMP_DIR                    = WEBACCESS_DIR + "Temp/";
    public static final String CAPTURED_DIR                = WEBACCESS_DIR + "CapturedImage/";

    public static final String NAS_NAVI_EXPORT_FILE        = "/Buffalo/NasNavigator/export.xml";

    public static final boolean isCloudStorAvailable       = false;

}
