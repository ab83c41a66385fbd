/*
 * Parses an XML document that describes two downloadable items, a preference package and an image
 * package, into two WebAxsAppInfo records, and exposes their fields through null-tolerant getters.
 * The String overload of loadXml builds an Android pull parser and delegates to the parser
 * overload. That overload walks the events and fills whichever record's section is open. The
 * getters and setters then read or replace those two records directly. mXMLString keeps the last
 * body that parsed successfully.
 */
package jp.co.belviren.WebAccess.Setting.accessor;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import settings.Version;
import jp.co.belviren.WebAccess.Setting.data.WebAxsAppInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebAccessAppInfoAccessor {
    private static final String TAG = "WebAxsAppAcc";
    public static final String NOT_FOUND_VERSION = "0.0.0";

    /**
     * Tag names that start a new record. Any other start tag only sets the key that the following
     * text is stored under.
     */
    private static final String WEBAXS_APPINFO_XML_PREF = "nas_icon_preference_information";
    private static final String WEBAXS_APPINFO_XML_IMAGE = "nas_images_information";

    private WebAxsAppInfo mPreferenceVersionData;
    private WebAxsAppInfo mImageVersionData;

    /**
     * Assigned only when the String overload succeeds, so after a failed parse it still holds the
     * previous successful body.
     */
    public String mXMLString;

    /**
     * Returns true only if both section records were committed during the walk. A null parser
     * returns false before the reset below, so previously loaded data survives that case.
     */
    public boolean loadXml(XmlPullParser parser) {
        if(parser == null){
            Log.e(TAG,"parser is null");
            return false;
        }

        // Clearing both records first means a document that lacks one section cannot leave that
        // section's data from an earlier load.
        mPreferenceVersionData = null;
        mImageVersionData = null;

        boolean preferenceFlag = false, imageFlag = false;
        WebAxsAppInfo ver = new WebAxsAppInfo();
        try {
            int type = parser.getEventType();
            String name = "";
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_DOCUMENT) {
                } else if (type == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    if (name.equals(WEBAXS_APPINFO_XML_PREF)) {
                        preferenceFlag = true;
                        imageFlag = false;
                        ver = new WebAxsAppInfo();
                    } else if (name.equals(WEBAXS_APPINFO_XML_IMAGE)) {
                        preferenceFlag = false;
                        imageFlag = true;
                        ver = new WebAxsAppInfo();
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // The record is stored at the first end tag reached while its flag is set,
                    // usually the end of its first child element, not the end of the section.
                    // Because ver is replaced only at the next section start tag, later child text
                    // still goes into the stored object. For example, in a preference section
                    // containing version and then url, the end of version commits, and url's text
                    // still lands in mPreferenceVersionData.
                    if (preferenceFlag) {
                        preferenceFlag = false;
                        mPreferenceVersionData = ver;
                        // Clearing name makes text that follows an end tag, such as whitespace
                        // between elements, go to setValue with an empty key rather than the last
                        // tag's name.
                        name = "";
                    }
                    else if (imageFlag) {
                        imageFlag = false;
                        mImageVersionData = ver;
                        name = "";
                    }
                    else {
                        name = "";
                    }
                } else if (type == XmlPullParser.TEXT) {
                    // Text before any section start tag goes into the initial WebAxsAppInfo, which
                    // is never stored.
                    ver.setValue(name, parser.getText());
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, e.getClass().getName() + ": " + e.getMessage());
            StackTraceElement[] es = e.getStackTrace();
            if (es.length > 0) {
                Log.d(TAG, es[0].toString());
                return false;
            }
        } catch (IOException e) {
            Log.d(TAG, e.getClass().getName() + ": " + e.getMessage());
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "version cannot parse");
            return false;
        }

        return (mImageVersionData != null && mPreferenceVersionData != null);
    }

    /**
     * A null or empty body returns false without touching the current records or mXMLString.
     */
    public boolean loadXml(String body){
        if (body == null || body.length() == 0) {
            return false;
        }

        XmlPullParser xml = null;
        try {
            xml = Xml.newPullParser();
            xml.setInput(new StringReader(body));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // If setInput fails, a null parser is passed on, and the parser overload then returns
            // false.
            xml = null;
        }

        if(loadXml(xml)) {
            mXMLString = body;
            return true;
        }

        return false;
    }

    /*
     * preference version data
     */
    public WebAxsAppInfo getPreferenceVersionData() {
        return mPreferenceVersionData;
    }
    /**
     * Replaces the record directly; mXMLString is not updated to match.
     */
    public void setPreferenceVersionData(WebAxsAppInfo data) {
        mPreferenceVersionData = data;
    }
    /**
     * Never returns null: a missing record or version falls back to NOT_FOUND_VERSION, so
     * comparisons can run before any load.
     */
    public Version getPreferenceVersion() {
        if (mPreferenceVersionData == null || mPreferenceVersionData.mVersionString == null) {
            return new Version(NOT_FOUND_VERSION);
        }
        else {
            return mPreferenceVersionData.mVersionString;
        }
    }
    public String getPreferenceURL() {
        if (mPreferenceVersionData == null) {
            return null;
        }
        else {
            return mPreferenceVersionData.mBinaryURL;
        }
    }
    /**
     * Returns 0 when no record is loaded.
     */
    public long getPreferenceSize() {
        if (mPreferenceVersionData == null) {
            return 0L;
        } else {
            return mPreferenceVersionData.mBinarySize;
        }
    }
    public String getPreferenceMD5() {
        if (mPreferenceVersionData == null) {
            return null;
        } else {
            return mPreferenceVersionData.mBinaryMD5;
        }
    }

    /*
     * image version data
     */
    public WebAxsAppInfo getImageVersionData() {
        return mImageVersionData;
    }
    public void setImageVersionData(WebAxsAppInfo data) {
        mImageVersionData = data;
    }
    /**
     * Unlike getPreferenceVersion, this returns null when no image record is loaded, so callers
     * must check for null here.
     */
    public Version getImageVersion() {
        if (mImageVersionData != null) {
            return mImageVersionData.mVersionString;
        }
        return null;
    }
    public String getImageURL() {
        if (mImageVersionData != null) {
            return mImageVersionData.mBinaryURL;
        }
        return null;
    }

}
