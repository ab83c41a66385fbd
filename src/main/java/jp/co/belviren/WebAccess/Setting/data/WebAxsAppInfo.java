/*
 * Collects one app-update description from key/value pairs: a version, a download URL, a byte size
 * and an MD5 checksum. Each value is stored in a public field, and unrecognised keys are ignored.
 */
package jp.co.belviren.WebAccess.Setting.data;

import android.util.Log;

import settings.Version;

public class WebAxsAppInfo
{
	private static final String TAG = "WebAxsAppInfo";
	
	private static final String WEBAXS_APPINFO_XML_VERSION = "version";
	private static final String WEBAXS_APPINFO_XML_URL = "binary_url";
	private static final String WEBAXS_APPINFO_XML_SIZE = "size";
	private static final String WEBAXS_APPINFO_XML_MD5 = "md5checksum";
	
	public Version mVersionString;
	public String mBinaryURL;
	public long mBinarySize;
	public String mBinaryMD5;
	
	public void setValue( String key, String value )
	{
		if( key == null )
		{
			Log.e(TAG,"key is null");
			return;
		}
		else if( key.equals(WEBAXS_APPINFO_XML_VERSION) )
		{
			mVersionString = new Version(value);
		}
		else if( key.equals(WEBAXS_APPINFO_XML_URL) )
		{
			mBinaryURL = value;
		}
		else if( key.equals(WEBAXS_APPINFO_XML_SIZE) )
		{
			// Long.decode accepts decimal, 0x-prefixed hex and leading-zero octal, so 0x400 and
			// 1024 both give 1024. A non-numeric value throws NumberFormatException out of
			// setValue.
			mBinarySize = Long.decode(value);
		}
		else if( key.equals(WEBAXS_APPINFO_XML_MD5) )
		{
			mBinaryMD5 = value;
		}
	}
}
