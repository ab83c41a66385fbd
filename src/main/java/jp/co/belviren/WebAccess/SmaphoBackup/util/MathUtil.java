package jp.co.belviren.WebAccess.SmaphoBackup.util;

/**
 * 数学関連操作、APIを提供する。 
 */
public class MathUtil {

    /**
     * 平方根を取得する 　
     * @param a 平方根される値
     * @return 　平方根値
     */
    public static float sqrt(float a) {
        // Computed in double, then narrowed to float.
        return (float) Math.sqrt(a);
    }

    /**
     * 割合を求める.
     * 
     * @param a A
     * @param b B
     * @param max 最大値
     * @return AがBの中の(max)の割合.
     */
    public static int percent(int a, int b, int max) {
        // Integer math: a*max is taken before dividing, so percent(1, 3, 100) is 33. b of 0 throws
        // ArithmeticException, and a large a*max wraps around.
        return ((a * max) / b);
    }
}
