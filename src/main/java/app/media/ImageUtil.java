package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public final class ImageUtil {
    public static Bitmap decodeScaledBitmap(int maxWidth, int maxHeight, String str) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // portrait images use the bounds the other way round
        if (outWidth < outHeight) {
            int swap = maxHeight;
            maxHeight = maxWidth;
            maxWidth = swap;
        }
        int max = Math.max((outWidth / maxWidth) + 1, (outHeight / maxHeight) + 1) - 1;
        options.inJustDecodeBounds = false;
        options.inSampleSize = max;
        options.inPurgeable = true;
        Bitmap decodeFile = BitmapFactory.decodeFile(str, options);
        if (decodeFile != null) {
            if (decodeFile.getWidth() <= maxWidth && decodeFile.getHeight() <= maxHeight) {
                bitmap = decodeFile;
            } else {
                int width = decodeFile.getWidth();
                int height = decodeFile.getHeight();
                float min = Math.min((float) maxWidth / width, (float) maxHeight / height);
                Matrix matrix = new Matrix();
                matrix.postScale(min, min);
                bitmap = Bitmap.createBitmap(decodeFile, 0, 0, width, height, matrix, true);
            }
            return bitmap;
        }
        Log.w("ImageUtil", "Broken Bitmap Data : file = " + str);
        return decodeFile;
    }
}
