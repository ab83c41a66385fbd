/*
 * Decodes image files into Bitmaps, either at full size or fitted to a bounding box. Fitting reads
 * only the dimensions first, decodes with a sample size, and then scales down with a Matrix if the
 * image is still too large.
 */
package jp.co.belviren.WebAccess.FileExplorer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Full-size decode; BitmapFactory returns null when the file cannot be decoded.
     */
    public static Bitmap openImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }

    public static Bitmap resizeImageFile(String filePath, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        // リサイズのための縦横サイズを取得
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Swaps the limits for images taller than wide, so a 800x600 box becomes 600x800.
        if (options.outWidth < options.outHeight) {
            // 縦長画像の場合
            int tmp = maxWidth;
            maxWidth = maxHeight;
            maxHeight = tmp;
        }
        // For 3000x4000 into a box swapped to 600x800, this gives max(6, 6) - 1 = 5. The decoder
        // rounds down to the power of two 4, giving 750x1000, which resizeImage then scales by 0.8
        // to 600x800.
        int sampleSize =
                Math.max(options.outWidth / maxWidth + 1, options.outHeight / maxHeight + 1) - 1;
        // 実際の読み込み用の設定
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        // 本読み込み
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // 最終的なリサイズ
        if (bitmap != null) {
            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                bitmap = resizeImage(bitmap, maxWidth, maxHeight);
            }
        } else {
            Log.w(TAG, "Broken Bitmap Data : file = " + filePath);
        }
        return bitmap;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Taking the smaller ratio keeps the aspect ratio while fitting both limits.
        float scale = Math.min((float) maxWidth / (float) width, (float) maxHeight / (float) height);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

}
