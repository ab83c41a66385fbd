/*
 * Tracks in static arrays which image index owns each of 30 buffer slots and whether that slot's
 * temp file is ready. Index i maps to slot i % 30, so indices 5 and 35 compete for slot 5 and its
 * temp file. Each query first checks that number[slot] still equals the index. Call init before
 * use: the int array otherwise starts at 0, and index 0 would look like the owner of slot 0.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

public class ImageData {
	
	private static final String TAG = "ImageData";
	public static final int IMAGE_NUMBER = 30;
	private static int[] number = new int[IMAGE_NUMBER];
	private static boolean[] isCache = new boolean[IMAGE_NUMBER];
	
	/********************************************************************************/
	/** 　                       全バッファを初期化する                                 */
	/********************************************************************************/
	public static void init(){
		for(int i=0; i<IMAGE_NUMBER; i++){
			number[i] = -1;
			isCache[i] = false;
		}
		
	}	
	/********************************************************************************/
	/**            インデックスを指定し，そのインデックスのバッファをリセットする           */
	/********************************************************************************/
	public static void resetImage(int index){
		// Unlike setImage, this claims the slot and clears its flag even when the index already
		// owns it.
		number[index%IMAGE_NUMBER] = index;
		isCache[index%IMAGE_NUMBER] = false;
	}
	/********************************************************************************/
	/**            インデックスを指定し，そのインデックスの画像を設定する             */
	/********************************************************************************/
	public static void setImage(int index) {
		// Claims the slot for a new index and clears its flag; calling it again for the current
		// owner keeps that owner's flag.
		if(number[index % IMAGE_NUMBER] != index){
			number[index % IMAGE_NUMBER] = index;
			isCache[index % IMAGE_NUMBER] = false;		
		}
	}
	/********************************************************************************/
	/**         インデックスを指定し，そのインデックスの画像のキャッシュフラグを設定する       */
	/********************************************************************************/
	public static void setCache(int index) {
		// Ignored when another index has since taken the slot, e.g. setCache(5) after
		// setImage(35).
		if(number[index % IMAGE_NUMBER]==index){
			isCache[index % IMAGE_NUMBER] = true;
		}
	}
	
	/********************************************************************************/
	/** 　　　　　インデックスに応じた画像のキャッシュを使用しているかを判定する　　　　　      */
	/********************************************************************************/
	public static boolean isCache(int index){
		if(number[index%IMAGE_NUMBER]==index){
			return isCache[index%IMAGE_NUMBER];
		}else{
			return false;
		}
	}
	/********************************************************************************/
	/** 　　　　　インデックスに応じた画像を Drawable で返すメソッド                     */
	/********************************************************************************/
	public static Drawable getImage(int index) {
		try {
			// The file name uses the slot number, not the index.
			String tempFile = Environment.getExternalStorageDirectory()+"/Buffalo/WebAccess/Temp/temp_image"+Integer.toString(index%IMAGE_NUMBER);
			if (number[index % IMAGE_NUMBER] == index){
				if(isCache[index%IMAGE_NUMBER]==true){
					return (new BitmapDrawable(tempFile));	
				}
			}
			Log.w(TAG, "getImage : not found : " + tempFile);	
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			Log.e(TAG, "[Drawable] OutOfMemoryError");
		}
		return null;
	}
}
