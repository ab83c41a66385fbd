/*
 * Defines the in-memory settings tree and reads it back from the XML files that PrefsSaver writes.
 * A PrefGroup is an ordered list of PrefEntry items, each holding a name, a value, an XML tag type
 * and an index; a nested group is an entry of type object. loadPrefFile streams a file through an
 * XmlPullParser and hands each start tag to parseItem, which recurses into object elements. Values
 * read from a file are Strings or Booleans, so the typed getters fall back to parsing text when
 * the direct cast fails.
 */
package app.prefs;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import app.filebrowser.FragmentUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PrefsAccessor {
    /**
     * Builds the settings directory from the parent of the app-private temp directory, followed by
     * /prefs/. getDir creates the temp directory if it does not exist.
     */
    public static String getPrefsPath(Context context) {
        return FragmentUtils.concat(context.getDir("temp", 0).getParent(), "/prefs/");
    }

    public static final class PrefEntry {
        public final String name;
        public final Object value;
        /**
         * Used as the XML tag name when saving: object, boolean or string.
         */
        public final String type;
        /**
         * Scalar entries use -1. Object entries carry the index attribute, which getGroup matches
         * together with the name.
         */
        public final int index;

        public PrefEntry(int index, Object value, String name, String type) {
            this.name = name;
            this.value = value;
            this.type = type;
            this.index = index;
        }
    }

    public static final class PrefGroup {
        public final ArrayList<PrefEntry> items = new ArrayList<>();

        public final void putGroup(int index, String name, PrefGroup group) {
            this.items.add(new PrefEntry(index, group, name, "object"));
        }

        /**
         * The value is stored as an Integer but with the type string, so it is saved as a string
         * element and reloads as text that getInt parses.
         */
        public final void putInt(String name, int value) {
            this.items.add(new PrefEntry(-1, value, name, "string"));
        }

        public final void putString(String name, String value) {
            // A null string is stored as empty so that writeItems, which skips null values, still
            // writes the key.
            if (value == null) {
                value = "";
            }
            this.items.add(new PrefEntry(-1, value, name, "string"));
        }

        public final void putBoolean(String name, boolean value) {
            this.items.add(new PrefEntry(-1, value, name, "boolean"));
        }

        /**
         * Like the other getters, this returns the first entry whose name matches, so a duplicated
         * key reads as its first occurrence. A Double in memory is returned directly. Loaded text
         * such as "2.0" fails the cast and is parsed. Text that does not parse gives defaultValue.
         */
        public final double getDouble(String name, double defaultValue) {
            for (int i = 0; this.items.size() > i; i++) {
                if (name.equals(this.items.get(i).name)) {
                    try {
                        return (Double) this.items.get(i).value;
                    } catch (ClassCastException e) {
                        try {
                            return Double.parseDouble(this.items.get(i).value.toString());
                        } catch (Exception unused) {
                            return defaultValue;
                        }
                    }
                }
            }
            return defaultValue;
        }

        public final int getInt(String name, int defaultValue) {
            for (int i = 0; this.items.size() > i; i++) {
                if (name.equals(this.items.get(i).name)) {
                    try {
                        return (Integer) this.items.get(i).value;
                    } catch (ClassCastException e) {
                        try {
                            String text = this.items.get(i).value.toString();
                            return Integer.valueOf(text);
                        } catch (Exception unused) {
                            return defaultValue;
                        }
                    }
                }
            }
            return defaultValue;
        }

        /**
         * Both name and index must match, so object groups that share a name are told apart by
         * their index.
         */
        public final PrefGroup getGroup(int index, String name, PrefGroup defaultGroup) {
            for (int i = 0; this.items.size() > i; i++) {
                if (name.equals(this.items.get(i).name) && index == this.items.get(i).index) {
                    return (PrefGroup) this.items.get(i).value;
                }
            }
            return defaultGroup;
        }

        public final String getString(String name, String defaultValue) {
            for (int i = 0; this.items.size() > i; i++) {
                if (name.equals(this.items.get(i).name)) {
                    // Any value is turned into text with toString, so this also reads ints,
                    // booleans and doubles.
                    return this.items.get(i).value.toString();
                }
            }
            return defaultValue;
        }

        public final boolean getBoolean(String name, boolean defaultValue) {
            for (int i = 0; this.items.size() > i; i++) {
                if (name.equals(this.items.get(i).name)) {
                    try {
                        return (Boolean) this.items.get(i).value;
                    } catch (ClassCastException e) {
                        try {
                            String text = this.items.get(i).value.toString();
                            // parseBoolean never throws. Any text other than true, in any letter
                            // case, yields false rather than defaultValue.
                            return Boolean.parseBoolean(text);
                        } catch (Exception unused) {
                            return defaultValue;
                        }
                    }
                }
            }
            return defaultValue;
        }
    }

    /**
     * This never returns null. A missing or malformed file gives an empty or partly filled group,
     * and the error is only logged, so callers such as applyPrefs keep their defaults for absent
     * keys.
     */
    public static PrefGroup loadPrefFile(String path) {
        File sourceFile = new File(path);
        PrefGroup prefGroup = new PrefGroup();
        String errorPrefix = "loadPrefFileNas : IOException";
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            // The event codes are the XmlPullParser constants 1 END_DOCUMENT, 2 START_TAG and 3
            // END_TAG. The root map tag also reaches parseItem, which ignores tag names it does
            // not know. Reading stops at the first object end tag seen at this level.
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == 2) {
                    parseItem(parser, prefGroup);
                } else if (eventType == 3 && "object".equalsIgnoreCase(parser.getName())) {
                    break;
                }
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            errorPrefix = "loadPrefFileNas : FileNotFoundException";
            Log.e("PreferencesAccessor", errorPrefix);
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            Log.e("PreferencesAccessor", "loadPrefFileNas : XmlPullParserException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("PreferencesAccessor", errorPrefix);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return prefGroup;
    }

    /**
     * Expects the parser to be on a start tag. It adds one entry to parentGroup for an object,
     * boolean or string tag and ignores any other tag.
     */
    public static void parseItem(XmlPullParser parser, PrefGroup parentGroup) throws IOException, XmlPullParserException {
        String name = parser.getName();
        if ("object".equalsIgnoreCase(name)) {
            PrefGroup newGroup = new PrefGroup();

            String groupName = parser.getAttributeValue(null, "name");
            // The index attribute must be a decimal integer. Otherwise Integer.parseInt throws
            // NumberFormatException out of this method.
            int groupIndex = Integer.parseInt(parser.getAttributeValue(null, "index"));
            // A nested object consumes its own end tag in the recursive call, so the first object
            // end tag seen here closes this group. Example: an object named a with index 0 that
            // holds one boolean yields one entry a whose group has one item.
            while (true) {
                int nextEventType = parser.next();
                if (nextEventType == 1) {
                    break;
                }
                if (nextEventType == 2) {
                    parseItem(parser, newGroup);
                } else if (nextEventType == 3 && "object".equalsIgnoreCase(parser.getName())) {
                    break;
                }
            }
            parentGroup.items.add(new PrefEntry(groupIndex, newGroup, groupName, "object"));
            return;
        } else if ("boolean".equalsIgnoreCase(name)) {
            String boolName = parser.getAttributeValue(null, "name");
            // Only the value attribute is read. The element's end tag is left for the caller's
            // loop, which skips it.
            boolean boolValue = Boolean.parseBoolean(parser.getAttributeValue(null, "value"));
            PrefEntry entry = new PrefEntry(-1, boolValue, boolName, "boolean");
            parentGroup.items.add(entry);
            return;
        } else if ("string".equalsIgnoreCase(name)) {
            String stringName = parser.getAttributeValue(null, "name");
            // nextText reads the element's text and moves the parser onto its end tag, so the
            // caller continues after this element.
            String stringValue = parser.nextText();
            PrefEntry entry = new PrefEntry(-1, stringValue, stringName, "string");
            parentGroup.items.add(entry);
        }
    }

}
