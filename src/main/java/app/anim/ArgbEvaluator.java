package app.anim;

import android.animation.TypeEvaluator;

import app.filebrowser.FragmentUtils;

/**
 * Blends colours in linear light: each colour channel is raised to 2.2, interpolated, then raised
 * to 1/2.2. Alpha is interpolated directly.
 */
public final class ArgbEvaluator implements TypeEvaluator {
    public static final ArgbEvaluator instance = new ArgbEvaluator();

    @Override // android.animation.TypeEvaluator
    public final Object evaluate(float f, Object obj, Object obj2) {
        // Both values must be Integer ARGB colours; anything else throws ClassCastException.
        int intValue = ((Integer) obj).intValue();
        int intValue2 = ((Integer) obj2).intValue();
        float pow = (float) Math.pow(((intValue2 >> 16) & 255) / 255.0f, 2.2d);
        float pow2 = (float) Math.pow(((intValue2 >> 8) & 255) / 255.0f, 2.2d);
        float pow3 = (float) Math.pow((intValue2 & 255) / 255.0f, 2.2d);
        float pow4 = (float) Math.pow(((intValue >> 16) & 255) / 255.0f, 2.2d);
        float pow5 = (float) Math.pow(((intValue >> 8) & 255) / 255.0f, 2.2d);
        // The 0.4545 exponent undoes the 2.2 gamma. A linear value of 0.5 encodes back to about
        // 0.73, or 186, not 128.
        return Integer.valueOf((Math.round(FragmentUtils.lerp(((intValue2 >> 24) & 255) / 255.0f, ((intValue >> 24) & 255) / 255.0f, f, ((intValue >> 24) & 255) / 255.0f) * 255.0f) << 24) | (Math.round(((float) Math.pow(FragmentUtils.lerp(pow, pow4, f, pow4), 0.45454545454545453d)) * 255.0f) << 16) | (Math.round(((float) Math.pow(FragmentUtils.lerp(pow2, pow5, f, pow5), 0.45454545454545453d)) * 255.0f) << 8) | Math.round(((float) Math.pow(FragmentUtils.lerp(pow3, (float) Math.pow((intValue & 255) / 255.0f, 2.2d), f, (float) Math.pow((intValue & 255) / 255.0f, 2.2d)), 0.45454545454545453d)) * 255.0f));
    }
}
