package app.nas.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.prefs.NasInfoParser;
import jp.co.belviren.WebAccess.R;
import settings.Version;

/**
 * The NAS icon images: the set downloaded by NasPreferenceUpdater (one png per icon name in the
 * folder named by the image version, under the icon root), or the app's own icon when no set is
 * installed or it lacks the icon.
 */
public final class CallaRelLoader {
    /** The version-definition XML of the installed image set, kept in the icon root. */
    public static final String IMAGE_INFO_FILE = "ImageInformation.xml";

    public final Context context;

    /** Version of the installed image set, null when none is installed. */
    public Version imageVersion;

    public CallaRelLoader(Context context) {
        this.context = context;
    }

    /**
     * Reads which image set is installed. A missing or unreadable record leaves none installed.
     */
    public final void load() {
        this.imageVersion = null;
        File file = new File(NasPreferenceUpdater.getIconRootDir(this.context), IMAGE_INFO_FILE);
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            NasInfoParser info = new NasInfoParser();
            if (info.parse(parser) && info.imagesInfo.version != null) {
                this.imageVersion = info.imagesInfo.version;
            }
        } catch (IOException | XmlPullParserException e) {
            Log.d("CallaRelLoader", "no image set: " + e.getMessage());
        }
    }

    /**
     * Records the image set of item, whose pngs were just saved, as the installed one. item.title
     * holds its version-definition XML. Returns false when it cannot be stored.
     */
    public final boolean applyAppInfo(NasInfoParser item) {
        if (item == null || item.title == null || item.imagesInfo == null || item.imagesInfo.version == null) {
            return false;
        }
        File file = new File(NasPreferenceUpdater.getIconRootDir(this.context), IMAGE_INFO_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(item.title.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("CallaRelLoader", "cannot save " + file, e);
            return false;
        }
        this.imageVersion = item.imagesInfo.version;
        return true;
    }

    /**
     * The icon named key (its png base name) from the installed image set, else the app's NAS
     * icon.
     */
    public final Drawable getIcon(Context context, String key) {
        if (this.imageVersion != null) {
            File file = NasPreferenceUpdater.getIconFile(context, this.imageVersion.value, key);
            if (file != null && file.exists()) {
                Drawable drawable = Drawable.createFromPath(file.getPath());
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return context.getDrawable(R.drawable.ic_portal_nas);
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
