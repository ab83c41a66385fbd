/*
 * Float square root, computed in double precision and narrowed back to float.
 */
package jp.co.belviren.WebAccess.FileExplorer.util;

public class MathUtil {

	public static float sqrt(float value) {
		double result = Math.sqrt(value);
		return (float)result;
	}
	
}
