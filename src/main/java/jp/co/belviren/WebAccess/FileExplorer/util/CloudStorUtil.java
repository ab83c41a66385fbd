/*
 * Static helpers that map CloudStor model names from string resources to their index and put a
 * model name into message text in place of a resource-defined placeholder. setup must run first,
 * because every other method reads the static fields it fills.
 */
package jp.co.belviren.WebAccess.FileExplorer.util;

import android.content.res.Resources;

import jp.co.belviren.WebAccess.R;

public class CloudStorUtil {

	private static Resources mResources;
	private static String[] mCloudStorTypeNames;
	private static String mTypeNameReplaceTarget;
	
	/**
	 * 初期化
	 */
	public static void setup(Resources res){
		mResources = res;
		
		mCloudStorTypeNames = res.getStringArray(R.array.cloudstor_model_list);
		mTypeNameReplaceTarget = res.getString(R.string.cloudstor_massage_replace_target);
	}
	
	/**
	 * 文字列からCloudStorのタイプを取得
	 */
	public static int getCloudStorTypeWithString(String string){
		String[] typeList = mCloudStorTypeNames;
		
		// Returns the index of the first model name found anywhere inside the input, or -1 if none
		// matches; array order decides the result when one name contains another.
		for(int i=0; i<typeList.length; i++){
			if(string.contains(typeList[i])){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * CloudStorの名前に置き換えた文言を取得
	 */
	public static String getReplacedCloudStorText(int targetId, int cloudStorType){
		String str = mResources.getString(targetId);
		
		// cloudStorType must be a valid array index; -1 from the lookup above would throw
		// ArrayIndexOutOfBoundsException.
		return str.replace(mTypeNameReplaceTarget, mCloudStorTypeNames[cloudStorType]);
	}
	
	public static String getReplacedCloudStorText(String str, String cloudStorText){
		return str.replace(mTypeNameReplaceTarget, cloudStorText);
	}
}
