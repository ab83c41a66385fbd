/*
 * Blends two packed ARGB colour integers for animators. Each colour channel is raised to the 2.2
 * power before mixing and to 1/2.2 afterwards, while alpha is mixed without that step. The class
 * has no fields, so the one shared instance can serve every animation.
 */
package app.anim;

import android.animation.TypeEvaluator;

import app.filebrowser.FragmentUtils;

public final class ArgbEvaluator implements TypeEvaluator {
    public static final ArgbEvaluator instance = new ArgbEvaluator();

    @Override // android.animation.TypeEvaluator
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        int startColor = ((Integer) startValue).intValue();
        int endColor = ((Integer) endValue).intValue();
        // Shifting by 16, 8 or 0 and masking with 255 picks out red, green and blue; dividing by
        // 255 maps them to 0..1, where the power keeps 0 at 0 and 1 at 1, so 255 stays 255.
        float endRed = (float) Math.pow(((endColor >> 16) & 255) / 255.0f, 2.2d);
        float endGreen = (float) Math.pow(((endColor >> 8) & 255) / 255.0f, 2.2d);
        float endBlue = (float) Math.pow((endColor & 255) / 255.0f, 2.2d);
        float startRed = (float) Math.pow(((startColor >> 16) & 255) / 255.0f, 2.2d);
        float startGreen = (float) Math.pow(((startColor >> 8) & 255) / 255.0f, 2.2d);
        // Alpha, in bits 24 to 31, is mixed on the plain 0..1 scale; each mixed colour value is
        // raised to 1/2.2, scaled by 255, rounded and shifted back into its byte.
        return Integer.valueOf((Math.round(FragmentUtils.lerp(((endColor >> 24) & 255) / 255.0f, ((startColor >> 24) & 255) / 255.0f, fraction, ((startColor >> 24) & 255) / 255.0f) * 255.0f) << 24) | (Math.round(((float) Math.pow(FragmentUtils.lerp(endRed, startRed, fraction, startRed), 0.45454545454545453d)) * 255.0f) << 16) | (Math.round(((float) Math.pow(FragmentUtils.lerp(endGreen, startGreen, fraction, startGreen), 0.45454545454545453d)) * 255.0f) << 8) | Math.round(((float) Math.pow(FragmentUtils.lerp(endBlue, (float) Math.pow((startColor & 255) / 255.0f, 2.2d), fraction, (float) Math.pow((startColor & 255) / 255.0f, 2.2d)), 0.45454545454545453d)) * 255.0f));
    }
}
