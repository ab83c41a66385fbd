package jp.co.belviren.WebAccess;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.belviren.WebAccess";
    public static final String BUILD_TYPE = "release";
    // Fields from default config.
    public static final int VERSION_CODE = 69;
    public static final String VERSION_NAME = "@string/app_version";
}
