/*
 * Pulls the version and the list of NAS model entries out of an XML pull stream in one pass.
 * read() walks the events and remembers the name of the element whose text comes next. Text
 * outside a nas element goes to the version, and text inside one goes to the entry being built.
 * That entry joins icons at its closing tag. Each call starts from empty results, and getVersion
 * returns what the last call found.
 */
package parser;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import settings.AppEntry;
import settings.Version;

/**
 * Reads CallaRelPreference.xml: a root element with a version and one "nas" element per NAS
 * model, each with iconName, iconCaption and keyString (the model key).
 * <pre>
 * &lt;callarel_preference&gt;
 *     &lt;version&gt;1.0.0&lt;/version&gt;
 *     &lt;nas&gt;&lt;iconName&gt;ic_ts3400&lt;/iconName&gt;&lt;iconCaption&gt;TS3400&lt;/iconCaption&gt;&lt;keyString&gt;ts3400&lt;/keyString&gt;&lt;/nas&gt;
 * &lt;/callarel_preference&gt;
 * </pre>
 */
public final class IconListParser {
    public Version version;
    public List<AppEntry> icons = new ArrayList<>();

    /**
     * Returns true when the document was read to its end and carried a version. A null parser
     * returns false.
     */
    public final boolean read(XmlPullParser parser) {
        if (parser == null) {
            Log.e("CallaRelPreference", "parser is null");
            return false;
        }
        // Cleared first so a second read neither keeps the previous version nor adds to the
        // earlier list.
        this.version = null;
        this.icons = new ArrayList<>();
        AppEntry entry = null;
        String tag = "";
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("nas")) {
                        entry = new AppEntry();
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("nas") && entry != null) {
                        this.icons.add(entry);
                        entry = null;
                    }
                    // Clearing tag at each end tag means whitespace text between elements, such as
                    // the newline after the version's closing tag, matches no branch and is
                    // dropped.
                    tag = "";
                } else if (type == XmlPullParser.TEXT) {
                    String text = parser.getText();
                    if (entry == null) {
                        if (tag.equals("version")) {
                            this.version = new Version(text);
                        }
                    } else if (tag.equals("iconName")) {
                        entry.name = text;
                    } else if (tag.equals("iconCaption")) {
                        entry.caption = text;
                    } else if (tag.equals("keyString")) {
                        entry.model = text;
                    }
                }
            }
        } catch (XmlPullParserException | IOException | IllegalArgumentException e) {
            Log.e("CallaRelPreference", "cannot read: " + e);
            // The fields keep whatever was read before the error.
            return false;
        }
        return this.version != null;
    }

    public final Version getVersion() {
        return this.version;
    }
}
