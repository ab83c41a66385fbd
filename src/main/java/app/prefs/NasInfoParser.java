package app.prefs;

import android.util.Log;

import info.AppInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pulls the icon-preference and images sections out of an XML document into two AppInfo maps.
 */
public final class NasInfoParser {
    public AppInfo iconPreference;
    public AppInfo imagesInfo;
    public String title;

    /**
     * Returns true only when both sections were found. A null parser returns false and leaves the
     * previous results untouched. Otherwise both are cleared first.
     */
    public final boolean parse(XmlPullParser xmlPullParser) {
        if (xmlPullParser == null) {
            Log.e("WebAxsAppAcc", "parser is null");
            return false;
        }
        this.iconPreference = null;
        this.imagesInfo = null;
        AppInfo appInfoObj = new AppInfo();
        try {
            boolean inIconPreference = false;
            boolean inImagesInfo = false;
            String tagName = "";
            for (int eventType = xmlPullParser.getEventType(); eventType != 1; eventType = xmlPullParser.next()) {
                if (eventType != 0) {
                    if (eventType == 4) {
                        // Text goes into the current map under the most recent start tag name.
                        appInfoObj.put(tagName, xmlPullParser.getText());
                    } else if (eventType == 2) {
                        tagName = xmlPullParser.getName();
                        if (tagName.equals("nas_icon_preference_information")) {
                            appInfoObj = new AppInfo();
                            inImagesInfo = false;
                            inIconPreference = true;
                        } else if (tagName.equals("nas_images_information")) {
                            appInfoObj = new AppInfo();
                            inIconPreference = false;
                            inImagesInfo = true;
                        }
                    } else if (eventType == 3) {
                        // The first end tag inside a section stores the map and clears the flag.
                        // The same map object stays current until the next section starts, so
                        // later text still lands in the stored map.
                        if (inIconPreference) {
                            this.iconPreference = appInfoObj;
                            inIconPreference = false;
                        } else if (inImagesInfo) {
                            this.imagesInfo = appInfoObj;
                            inImagesInfo = false;
                        }
                        // Cleared so text after an end tag is not filed under the closed element.
                        tagName = "";
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.d("WebAxsAppAcc", e.getClass().getName() + ": " + e.getMessage());
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace.length > 0) {
                Log.d("WebAxsAppAcc", stackTrace[0].toString());
                return false;
            }
        } catch (IOException e2) {
            Log.d("WebAxsAppAcc", e2.getClass().getName() + ": " + e2.getMessage());
            return false;
        } catch (IllegalArgumentException unused) {
            Log.e("WebAxsAppAcc", "version cannot parse");
            return false;
        }
        if (this.imagesInfo == null || this.iconPreference == null) {
            return false;
        }
        return true;
    }
}
