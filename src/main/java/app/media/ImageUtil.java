/*
 * Loads an image file as a Bitmap that fits a maximum width and height. It first decodes only the
 * dimensions to choose a sample size, then decodes the pixels. If the sampled bitmap still
 * overflows the box, it is scaled down with a matrix. Returns null when the file cannot be
 * decoded.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public final class ImageUtil {
    public static Bitmap decodeScaledBitmap(int maxWidth, int maxHeight, String path) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // portrait images use the bounds the other way round
        if (outWidth < outHeight) {
            int swap = maxHeight;
            maxHeight = maxWidth;
            maxWidth = swap;
        }
        // Example: 4000x3000 into 1024x768 gives max(3+1, 3+1) - 1 = 3. The decoder may round a
        // sample size down to a power of two, so the result can still be too large; the matrix
        // step below handles that.
        int sampleSize = Math.max((outWidth / maxWidth) + 1, (outHeight / maxHeight) + 1) - 1;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded != null) {
            if (decoded.getWidth() <= maxWidth && decoded.getHeight() <= maxHeight) {
                bitmap = decoded;
            } else {
                int width = decoded.getWidth();
                int height = decoded.getHeight();
                // The smaller ratio is used so that both sides fit and the aspect ratio is kept.
                float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);
            }
            return bitmap;
        }
        Log.w("ImageUtil", "Broken Bitmap Data : file = " + path);
        return decoded;
    }
}
