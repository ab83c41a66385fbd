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
     * Rounds the scaled difference before adding the start, e.g. fraction=0.5, start=10, end=20
     * gives round(5.0)+10 = 15.
     */
    public static int lerpInteger(float fraction, int start, int end) {
        return Math.round(fraction * (end - start)) + start;
    }

    /**
     * Returns startValue up to startFraction and endValue from endFraction on. Only values strictly
     * between them are interpolated, so startFraction == endFraction never divides by zero.
     */
    public static float interpolateClamped(float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        if (fraction <= startFraction) {
            return startValue;
        }
        return fraction >= endFraction ? endValue : FragmentUtils.lerp(endValue, startValue, (fraction - startFraction) / (endFraction - startFraction), startValue);
    }
}
