/*
 * Walks an XML document from a pull parser and collects element text inside two sections, the icon
 * preference section and the images section, into one AppInfo each. Each text event is stored in
 * the current AppInfo under the most recent start tag's name. Entering a section's start tag
 * begins a fresh AppInfo. parse succeeds only when both sections were captured.
 */
package app.prefs;

import android.util.Log;

import info.AppInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class NasInfoParser {
    public AppInfo iconPreference;
    public AppInfo imagesInfo;
    public String title;

    public final boolean parse(XmlPullParser parser) {
        if (parser == null) {
            Log.e("WebAxsAppAcc", "parser is null");
            return false;
        }
        // These are cleared first so that results from an earlier call cannot make this call
        // succeed.
        this.iconPreference = null;
        this.imagesInfo = null;
        AppInfo appInfo = new AppInfo();
        try {
            boolean inIconPreference = false;
            boolean inImagesInfo = false;
            String tagName = "";
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType != XmlPullParser.START_DOCUMENT) {
                    if (eventType == XmlPullParser.TEXT) {
                        // After any end tag, tagName is "", so text between elements, such as
                        // whitespace, is put under the empty key.
                        appInfo.put(tagName, parser.getText());
                    } else if (eventType == XmlPullParser.START_TAG) {
                        tagName = parser.getName();
                        if (tagName.equals("nas_icon_preference_information")) {
                            appInfo = new AppInfo();
                            inImagesInfo = false;
                            inIconPreference = true;
                        } else if (tagName.equals("nas_images_information")) {
                            appInfo = new AppInfo();
                            inIconPreference = false;
                            inImagesInfo = true;
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // An end tag seen while a section flag is set stores the current AppInfo
                        // into that section's field and clears the flag. Text after that no longer
                        // counts for the section.
                        if (inIconPreference) {
                            this.iconPreference = appInfo;
                            inIconPreference = false;
                        } else if (inImagesInfo) {
                            this.imagesInfo = appInfo;
                            inImagesInfo = false;
                        }
                        tagName = "";
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.d("WebAxsAppAcc", e.getClass().getName() + ": " + e.getMessage());
            StackTraceElement[] stackTrace = e.getStackTrace();
            // If the stack trace is empty, the method does not return here. It falls through to
            // the check below, which succeeds only if both sections were already stored.
            if (stackTrace.length > 0) {
                Log.d("WebAxsAppAcc", stackTrace[0].toString());
                return false;
            }
        } catch (IOException e) {
            Log.d("WebAxsAppAcc", e.getClass().getName() + ": " + e.getMessage());
            return false;
        } catch (IllegalArgumentException e) {
            Log.e("WebAxsAppAcc", "version cannot parse");
            return false;
        }
        if (this.imagesInfo == null || this.iconPreference == null) {
            return false;
        }
        return true;
    }
}
