package info;

import android.util.Log;

import settings.Version;

/**
 * One section of the NAS-preference version definition (nas_icon_preference_information or
 * nas_images_information): version, binary_url, size and md5checksum.
 */
public final class AppInfo {
    public Version version;
    public String url;
    public long length;
    public String md5;

    /**
     * Stores one value by tag name. A null key is logged and ignored, and unknown keys change
     * nothing. A version that cannot be read throws IllegalArgumentException.
     */
    public final void put(String key, String value) {
        if (key == null) {
            Log.e("AppInfo", "key is null");
        } else if (key.equals("version")) {
            this.version = new Version(value);
        } else if (key.equals("binary_url")) {
            this.url = value;
        } else if (key.equals("size")) {
            this.length = Long.decode(value);
        } else if (key.equals("md5checksum")) {
            this.md5 = value;
        }
    }
}
