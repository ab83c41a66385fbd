/*
 * Writes a settings tree to a UTF-8 XML file in the layout that PrefsAccessor.loadPrefFile reads.
 * savePrefs asks a PrefsProvider such as AppSettings for its PrefGroup, opens a root map element
 * and lets writeItems emit one element per entry, recursing into nested groups. Failures are
 * logged, not thrown, so the file can be left partly written.
 */
package app.prefs;

import android.util.Xml;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class PrefsSaver extends PrefsAccessor {
    /**
     * Implemented by objects whose settings are saved. getPrefs is called once per save.
     */
    public interface PrefsProvider {
        PrefGroup getPrefs();
    }

    public static void savePrefs(String fileName, PrefsProvider provider) {
        LogUtil.v("DefinePreferenceAccessor", "Save:" + fileName);
        PrefGroup prefGroup = provider.getPrefs();
        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileName);
            serializer.setOutput(fileOutputStream, "utf-8");
            // Declares the document standalone. The literal newlines only lay out the file; the
            // reader's loop looks only at tag events and skips them.
            serializer.startDocument("utf-8", true);
            serializer.text("\n");
            serializer.startTag("", "map");
            serializer.text("\n");
            writeItems(serializer, prefGroup);
            serializer.endTag("", "map");
            serializer.text("\n");
            serializer.endDocument();
            serializer.flush();
        } catch (IllegalArgumentException e) {
            LogUtil.e("DefinePreferenceAccessor", "savePrefFile : IllegalArgumentException", e);
        } catch (IllegalStateException e) {
            LogUtil.e("DefinePreferenceAccessor", "savePrefFile : IllegalStateException", e);
        } catch (IOException e) {
            LogUtil.e("DefinePreferenceAccessor", "savePrefFile : IOException", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtil.e("DefinePreferenceAccessor", "close : IOException", e);
                }
            }
        }
    }

    /**
     * Entries with a null value are skipped. An object entry becomes an object element with name
     * and index attributes that holds its children. A boolean becomes an empty element with a
     * value attribute. Any other type becomes an element named by its type with the value as text.
     * For example, an int 10 under SlideshowInterval is written as a string element whose text is
     * 10.
     */
    public static void writeItems(XmlSerializer serializer, PrefGroup prefGroup) throws IOException {
        for (int i = 0; prefGroup.items.size() > i; i++) {
            if (prefGroup.items.get(i).value != null) {
                if (prefGroup.items.get(i).type.equals("object")) {
                    serializer.startTag("", prefGroup.items.get(i).type);
                    serializer.attribute("", "name", prefGroup.items.get(i).name);
                    serializer.attribute("", "index", String.valueOf(prefGroup.items.get(i).index));
                    serializer.text("\n");
                    try {
                        writeItems(serializer, (PrefGroup) prefGroup.items.get(i).value);
                    } catch (ClassCastException e) {
                        LogUtil.e("DefinePreferenceAccessor", "xmlItemParamWriter : ClassCastException", e);
                    }
                } else if (prefGroup.items.get(i).type.equals("boolean")) {
                    serializer.startTag("", prefGroup.items.get(i).type);
                    serializer.attribute("", "name", prefGroup.items.get(i).name);
                    serializer.attribute("", "value", String.valueOf(prefGroup.items.get(i).value));
                } else {
                    serializer.startTag("", prefGroup.items.get(i).type);
                    serializer.attribute("", "name", prefGroup.items.get(i).name);
                    serializer.text(String.valueOf(prefGroup.items.get(i).value));
                }
                // The end tag uses the same type name as the start tag, so every branch's element
                // is closed the same way.
                serializer.endTag("", prefGroup.items.get(i).type);
                serializer.text("\n");
            }
        }
    }
}
