/*
 * Reads preference XML files made of a root map element holding string elements with text and
 * boolean elements with a value attribute. Both loaders return a Preference with separate string
 * and boolean maps. A missing or malformed file is logged rather than thrown, and the loader
 * returns whatever entries were read before the failure. getPrefDir gives the directory where
 * these files are kept.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferencesAccessor {
	private static final String TAG = "PreferencesAccessor";
	public static final String PREFERENCE_DIR = "prefs/";
	public static final String PREF_TEMP_FILENAME = "preference_temp.xml";

	protected static final String TAG_STRING = "string";
	protected static final String TAG_BOOLEAN = "boolean";
	protected static final String TAG_MAP = "map";
	protected static final String UTF8 = "utf-8";

    public static class Preference {
		public HashMap<String, String> strPref = new HashMap<String, String>();
		public HashMap<String, Boolean> boolPref = new HashMap<String, Boolean>();
	}

	public static String getPrefDir(Context context) {
	    // getDir creates the private temp directory if needed. The result is a prefs/ folder
	    // beside it, ending in a slash so a file name can be appended.
	    File dir = context.getDir("temp", Context.MODE_PRIVATE);
	    return dir.getParent() + "/" + PREFERENCE_DIR;
	}


	/**
	 * プリファレンスファイル読込
	 * 
	 * @param filename
	 */
	public static Preference loadPrefFile(String filename) {
		LogUtil.d(TAG, "loadPrefFile:"+filename);
		File file = new File(filename);

		Preference prefs = new Preference();

		FileInputStream is = null;
		try {
			is = new FileInputStream(file);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, UTF8);
			int eventType = parser.getEventType();
			// Walks every event up to the end of the document. Tag names are matched ignoring
			// case, and any other element, the root included, is passed over.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (TAG_STRING.equalsIgnoreCase(tag)) {
						String key = parser
								.getAttributeValue(null, "name");
						// nextText returns the element's text, which is empty for an empty
						// element, and leaves the parser on its end tag.
						String value = parser.nextText();
						prefs.strPref.put(key, value);
					} else if (TAG_BOOLEAN.equalsIgnoreCase(tag)) {
						String key = parser
								.getAttributeValue(null, "name");
						// A missing value attribute, or any value other than true, gives false.
						boolean value = Boolean.valueOf(parser.getAttributeValue(
								null, "value"));

						prefs.boolPref.put(key, value);
					}
					break;
				}
				eventType = parser.next();
			}
			is.close();

		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, "loadPrefFileNas : FileNotFoundException");
			e.printStackTrace();

		} catch (XmlPullParserException e) {
			LogUtil.e(TAG, "loadPrefFileNas : XmlPullParserException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.e(TAG, "loadPrefFileNas : IOException");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return prefs;
	}

	/**
	 * Stricter variant: tag names must match exactly, a string entry with empty text is not
	 * stored, and reading stops at the first event after the loop's advance that is neither text
	 * nor a start tag, such as a closing tag.
	 */
	public static Preference loadPrefFile(File file) {
		LogUtil.d(TAG, "loadPrefFile");
        Preference prefs = new Preference();

		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(is, "utf-8");

			int eventType = parser.next();
			parser.getName();
			while(true) {
				eventType = parser.next();
				String text = parser.getText();
				// Whitespace between elements arrives as text and is skipped.
				if (eventType == XmlPullParser.TEXT) {
					continue;
				} else if (eventType != XmlPullParser.START_TAG) {
					break;
				}

				if (parser.getName().equals("string")) {
					String name = parser.getAttributeValue(null, "name");
					String value = parser.nextText();
					if (value.equals("")) {
						// Skipping here leaves the parser on the string's end tag, which the
						// loop's next advance moves past.
						continue;
					}
					prefs.strPref.put(name, value);
					eventType = parser.next();
				}

				// after a string entry the parser may sit on a text event, which has no name
				if ("boolean".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					boolean value = Boolean.valueOf(parser.getAttributeValue(null, "value"));
					prefs.boolPref.put(name, value);
					eventType = parser.next();
				}
			}
			is.close();

		}catch (FileNotFoundException e) {
			// A missing file is only logged, without a stack trace, and yields an empty
			// Preference.
			LogUtil.e(TAG, "loadPrefFileNas : FileNotFoundException");
		}catch (XmlPullParserException e) {
			LogUtil.e(TAG, "loadPrefFileNas : XmlPullParserException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.e(TAG, "loadPrefFileNas : IOException");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return prefs;
	}

}
