/*
 * Builds the icon list by parsing CallaRelPreference.xml twice, once from the bundled assets and
 * once from the copy under the icon root directory, and keeps the result of whichever parse
 * carries the higher version. load() must run before findIcon(), because findIcon walks the
 * iconList that load() fills. getVersion() reports the chosen version, or 0.0.0 when none is set.
 * Model names given to findIcon first go through normalizeModelName, so that variant names match
 * entries in the list.
 */
package app.callarel;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import app.nas.preference.NasPreferenceUpdater;
import parser.IconListParser;
import settings.AppEntry;
import settings.Version;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the icon list from the bundled CallaRelPreference.xml and from the copy under the icon root
 * directory, and keeps whichever has the higher version.
 */
public final class IconPreferenceLoader {
    public final Context context;

    /**
     * Entries from the winning parse; null until load() has run.
     */
    public List<AppEntry> iconList;

    /**
     * Version from the winning parse; read it through getVersion(), which substitutes 0.0.0 for
     * null.
     */
    public Version preferenceData;

    public final void load() {
        InputStream internalInputStream;
        XmlPullParser internalXmlPullParser;
        IconListParser iconListParser = new IconListParser();
        AssetManager assetManager = this.context.getResources().getAssets();
        // Stays null if the asset cannot be opened, which is only logged; the null check before
        // close relies on this.
        internalInputStream = null;
        try {
            internalInputStream = assetManager.open("CallaRelPreference.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(internalInputStream, "UTF-8");
            internalXmlPullParser = parser;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            internalXmlPullParser = null;
        }
        Log.d("CallaRelPreference", "end of internal xml");
        IconListParser externalIconListParser = new IconListParser();
        // A null parser here means the external file was missing or unreadable; externalRead then
        // decides whether its version is considered at all.
        XmlPullParser externalXmlPullParser = openXmlParser(new File(NasPreferenceUpdater.getIconRootDir(this.context), "CallaRelPreference.xml"));
        boolean internalRead = iconListParser.read(internalXmlPullParser);
        // The asset stream is closed only after read(), because the pull parser consumes it while
        // parsing.
        if (internalInputStream != null) {
            try {
                internalInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean externalRead = externalIconListParser.read(externalXmlPullParser);
        Version internalVersion = iconListParser.getVersion();
        Version externalVersion = null;
        if (externalRead) {
            externalVersion = externalIconListParser.getVersion();
        }
        // The bundled file is required, so a failed parse of it aborts loading, whereas a failed
        // external parse only leaves externalVersion null.
        if (!internalRead) {
            Log.e("CallaRelPreference", "internal CallaRelPreference.xml cannot read");
            throw new RuntimeException();
        }
        Log.d("CallaRelPreference", "internal xml ver. " + internalVersion);
        Log.d("CallaRelPreference", externalRead ? "external xml ver. " + externalVersion : "external xml cannot read");
        // The external list wins only when it is strictly newer or the bundled one has no version;
        // e.g. bundled 1.2.0 and external 1.3.0 picks external, while equal versions keep the
        // bundled list.
        if (externalVersion != null) {
            if (internalVersion == null || externalVersion.compareTo(internalVersion) > 0) {
                iconListParser = externalIconListParser;
            }
        }
        this.preferenceData = iconListParser.getVersion();
        this.iconList = iconListParser.icons;
    }

    public IconPreferenceLoader(Context context) {
        this.context = context;
    }

    /**
     * Maps three model names to the spelling used in the icon list, e.g. ts4400d to ts4400; other
     * names pass through unchanged.
     */
    public static String normalizeModelName(String modelName) {
        switch (modelName) {
            case "air_station":
                return "airstation";
            case "ts3400d":
                return "ts3400";
            case "ts4400d":
                return "ts4400";
            default:
                return modelName;
        }
    }

    /**
     * Returns null when the file is missing or unreadable, or the parser cannot be set up.
     */
    public static XmlPullParser openXmlParser(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                // The file is read whole here, so the stream is closed before the parser is used.
                byte[] data = new byte[(int) file.length()];
                new DataInputStream(fileInputStream).readFully(data);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new ByteArrayInputStream(data), "UTF-8");
                return parser;
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    fileInputStream.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is an expected case, so it is logged at debug level and not as an
            // error.
            Log.d("CallaRelPreference", "external CallaRelPreference.xml not found");
            return null;
        }
    }

    /**
     * Returns the first entry whose model equals the normalized name, or null when none matches;
     * needs load() to have filled iconList.
     */
    public final AppEntry findIcon(String modelName) {
        String normalized = normalizeModelName(modelName);
        Iterator<AppEntry> it = this.iconList.iterator();
        while (it.hasNext()) {
            AppEntry appEntry = it.next();
            if (normalized.equals(appEntry.model)) {
                return appEntry;
            }
        }
        return null;
    }

    public final Version getVersion() {
        Version version = this.preferenceData;
        return version == null ? new Version("0.0.0") : version;
    }
}
