/*
 * Holds one icon entry filled in key by key, using the tag names iconName, iconCaption and
 * keyString. Only the icon name has a getter; the caption and key string are read as public
 * fields.
 */
package jp.co.belviren.WebAccess.Setting.data;

import android.util.Log;

public class CallaRelInfo
{
	public static final String TAG = "CallaRelInfo";
	
	private static final String CALLAREL_XML_ICON_NAME = "iconName";
	private static final String CALLAREL_XML_ICON_NAMECAPTION = "iconCaption";
	private static final String CALLAREL_XML_KEY = "keyString";
	
	private String mIconName;
	public String mIconCaption;
	public String mKeyString;
	
	/**
	 * A null key is logged and dropped, and keys other than the three names are ignored without
	 * any message.
	 */
	public void setValue( String key, String value )
	{
		if( key == null )
		{
			Log.e(TAG,"key is null");
			return;
		}
		else if( key.equals(CALLAREL_XML_ICON_NAME) )
		{
			mIconName = value;
		}
		else if( key.equals(CALLAREL_XML_ICON_NAMECAPTION) )
		{
			mIconCaption = value;
		}
		else if( key.equals(CALLAREL_XML_KEY) )
		{
			mKeyString = value;
		}
	}
	
	public String getIconName()
	{
		return mIconName;
	}
}
