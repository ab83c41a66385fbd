package app.anim;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.filebrowser.FragmentUtils;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Shared, stateless interpolator and helper instances; the static fields are reused by every
 * animation instead of being allocated per call.
 */
public final class AnimationUtils {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final FastOutSlowInInterpolator pathInterpolator = new FastOutSlowInInterpolator();
    public static final FastOutLinearInInterpolator accelerateInterpolator = new FastOutLinearInInterpolator();
    public static final LinearOutSlowInInterpolator curveInterpolator = new LinearOutSlowInInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Rounds the scaled difference before adding the start, e.g. f=0.5, i=10, i2=20 gives
     * round(5.0)+10 = 15.
     */
    public static int lerpInteger(float f, int i, int i2) {
        return Math.round(f * (i2 - i)) + i;
    }

    /**
     * Returns f up to f3 and f2 from f4 on. Only values strictly between them are interpolated, so
     * f3 == f4 never divides by zero.
     */
    public static float interpolateClamped(float f, float f2, float f3, float f4, float f5) {
        if (f5 <= f3) {
            return f;
        }
        return f5 >= f4 ? f2 : FragmentUtils.lerp(f2, f, (f5 - f3) / (f4 - f3), f);
    }
}
