/*
 * Tints a surface-colored background according to elevation, using theme values read once at
 * construction. compositeOverlay changes a color only if the overlay is enabled and the color's
 * opaque form equals colorSurface; any other color is returned unchanged. It layers elevationColor
 * over the opaque background at an alpha fraction that grows with the logarithm of elevation
 * divided by density. It may add a faint accent layer, then restores the background's original
 * alpha.
 */
package theme.overlay;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import jp.co.belviren.WebAccess.R;

public final class ElevationOverlayProvider {
    /**
     * This rounds to 5 and is used as the accent color's alpha, out of 255.
     */
    public static final int ELEVATION_SCALE = (int) Math.round(5.1000000000000005);

    public final boolean enabled;
    public final int elevationColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float displayDensity;

    public ElevationOverlayProvider(Context context) {

        // Each theme value falls back to false or 0 when its attribute doesn't resolve; an accent
        // of 0 turns the accent layer off.
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.elevationColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;

    }

    public int compositeOverlay(int backgroundColor, float elevation) {

        // Alpha is forced to 255 before the comparison, so a translucent surface color still
        // matches.
        if (enabled && ColorUtils.setAlphaComponent(backgroundColor, 255) == surfaceColor) {

            float overlayAlphaFraction;

            // A zero or negative elevation, or a density of zero or less, gives a fraction of 0,
            // which also skips the accent step.
            if ((displayDensity <= 0f) || (elevation <= 0f)) {
                overlayAlphaFraction = 0f;
            } else {
                // For example, elevation 8 at density 2 gives log1p(4) ≈ 1.609, so (1.609 × 4.5 +
                // 2) / 100 ≈ 0.092; the result is capped at 1.
                overlayAlphaFraction =
                        Math.min(((float) Math.log1p(elevation / displayDensity) * 4.5f + 2f)
                                /100f, 1f);
            }

            int backgroundAlpha = Color.alpha(backgroundColor);

            int elevationOverlayResult =
                    MaterialColors.layer(ColorUtils.setAlphaComponent(backgroundColor, 255),
                    elevationColor, overlayAlphaFraction);

            // The accent, at alpha 5 of 255, is added only when some overlay was applied and the
            // accent color is non-zero.
            if ((overlayAlphaFraction > 0f) && accentColor != 0) {

                elevationOverlayResult =
                        ColorUtils.compositeColors(ColorUtils.setAlphaComponent(accentColor,
                        ELEVATION_SCALE),
                        elevationOverlayResult);

            }

            // The input's alpha is restored, so a background with alpha 128 comes back tinted with
            // alpha 128.
            return ColorUtils.setAlphaComponent(elevationOverlayResult, backgroundAlpha);

            } else {
                return backgroundColor;
            }

    }

}
