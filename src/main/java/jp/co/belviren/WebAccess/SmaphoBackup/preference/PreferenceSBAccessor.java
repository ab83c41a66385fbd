/*
 * Writes a settings object to an XML file and reads it back through a string-keyed map. Objects
 * implementing TransPreferenceSB turn themselves into a PreferenceSB for outputPrefFile, which
 * serialises it under a map root. loadPrefFile refills them by parsing the file with the base
 * class and passing the merged map to fromPreference. Only booleans keep their type in the file
 * and every other value is written as text, so PreferenceSB's typed getters convert strings back
 * when the stored object is not of the requested type.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.util.Xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import org.xmlpull.v1.XmlSerializer;

public class PreferenceSBAccessor extends PreferencesAccessor {
    private static final String TAG = "SbPreferenceAccessor";

    public static void outputPrefFile(String filename, TransPreferenceSB transPref) {
        LogUtil.d(TAG, "Save:"+filename);
        FileOutputStream os = null;
        PreferenceSB prefs = transPref.toPreference();

        XmlSerializer serializer = Xml.newSerializer();
        try {
            os = new FileOutputStream(filename);
            serializer.setOutput(os, UTF8);

            serializer.startDocument(UTF8, true);
            // The newlines between elements put one entry per line; the base class loader skips
            // these text events.
            serializer.text("\n");
            serializer.startTag("",TAG_MAP);

            serializer.text("\n");

            // Boolean values become boolean elements with name and value attributes. Any other
            // value, Integers included, becomes a string element with a name attribute and the
            // value's String.valueOf as its text.
            for (Map.Entry<String, Object> entry : prefs.getAll().entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }

                String type;
                if (entry.getValue() instanceof Boolean) {
                    type = TAG_BOOLEAN;
                } else {
                    type = TAG_STRING;
                }

                serializer.startTag("",type);
                serializer.attribute("", "name", entry.getKey());
                if (type.equals(TAG_BOOLEAN)) {
                    serializer.attribute("", "value", String.valueOf(entry.getValue()));
                } else {
                    serializer.text(String.valueOf(entry.getValue()));
                }
                serializer.endTag("",type);

                serializer.text("\n");
            }

            serializer.endTag("",TAG_MAP);
            serializer.text("\n");
            serializer.endDocument();
            serializer.flush();

        } catch (IllegalArgumentException e) {
            // Errors are logged rather than thrown, and the file may be left partly written.
            LogUtil.e(TAG, "savePrefFile : IllegalArgumentException", e);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "savePrefFile : IllegalStateException", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "savePrefFile : IOException", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "close : IOException", e);
                }
            }
        }
    }

    /**
     * プリファレンスファイル読込
     * @param filename
     * @param transPref
     */
    public static void loadPrefFile(String filename, TransPreferenceSB transPref) {
        Preference pref = loadPrefFile(filename);

        PreferenceSB preferenceSb = new PreferenceSB();
        // Strings are added before booleans, so if a name appears as both, the boolean value is
        // kept.
        preferenceSb.putAll(pref.strPref);
        preferenceSb.putAll(pref.boolPref);

        transPref.fromPreference(preferenceSb);
    }

    public static class PreferenceSB {
        /**
         * ConcurrentHashMap refuses null keys and values, which is why put(String, String) stores
         * an empty string for null.
         */
        private ConcurrentHashMap<String,Object> mMap;

        public PreferenceSB() {
            mMap = new ConcurrentHashMap<String, Object>();
        }

        public void putAll(Map<String, ? extends Object> items) {
            mMap.putAll(items);
        }

        public void put(String key, boolean value) {
            mMap.put(key, Boolean.valueOf(value));
        }
        public void put(String key, int value) {
            mMap.put(key, Integer.valueOf(value));
        }

        public void put(String key, String value) {
            if (value == null) {
                value = "";
            }
            mMap.put(key, value);
        }

        public Map<String,Object> getAll() {
            return mMap;
        }

        public int getInt(String key) {
            return get(key, 0);
        }

        /**
         * Values loaded from a file are strings, so the cast fails and the text is parsed instead:
         * a stored "5" gives 5, while text that is not an integer throws NumberFormatException. A
         * missing key returns def.
         */
        public int get(String key, int def) {
            int ret;
            if (mMap.containsKey(key)) {
                try {
                    ret = (Integer) mMap.get(key);
                } catch (ClassCastException e) {
                    ret = Integer.valueOf(mMap.get(key).toString());
                }
            } else {
                ret = def;
            }
            return ret;
        }

        public boolean getBoolean(String key) {
            return get(key, false);
        }

        /**
         * A stored Boolean is returned as it is. A stored string is read with Boolean.valueOf, so
         * "true" in any letter case gives true and any other text gives false.
         */
        public boolean get(String key, boolean def) {
            boolean ret;
            if (mMap.containsKey(key)) {
                try {
                    ret = (Boolean) mMap.get(key);
                } catch (ClassCastException e) {
                    ret = Boolean.valueOf(mMap.get(key).toString());
                }
            } else {
                ret = def;
            }
            return ret;

        }

        /**
         * Returns null for a missing key; otherwise it returns the stored value's text, such as
         * "5" for an Integer 5.
         */
        public String getString(String key) {
            return get(key, null);
        }

        public String get(String key, String def) {
            String ret;
            if (mMap.containsKey(key)) {
                ret = mMap.get(key).toString();
            } else {
                ret = def;
            }
            return ret;
        }

    }

    /**
     * fromPreference receives every entry read from the file, not only the keys its implementer
     * writes.
     */
    public interface TransPreferenceSB {

        /**
         * プリセットをSbPreferenceに変換
         */
        PreferenceSB toPreference();

        /**
         * SbPreferenceをプリセットに変換
         *
         * @param prefs
         */
        void fromPreference(PreferenceSB prefs);
    }
}
