/*
 * Radio button that can tint its circle from the current theme's colors. The constructor wraps the
 * context in a theme overlay, applies any button tint given in the layout attributes and reads
 * whether theme colors are wanted. When that flag is set and no tint exists, onAttachedToWindow
 * installs a tint list built from the theme. That list is computed once and cached in tintList.
 */
package app.ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;

import app.themeoverlay.ThemeOverlayHelper;

import jp.co.belviren.WebAccess.R;

public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * The state sets are in the same order as the colors array in getMaterialThemeColorsTintList:
     * enabled and checked, enabled and unchecked, then the two disabled cases.
     */
    public static final int[][] stateColors = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(ThemeOverlayHelper.applyThemeOverlay(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);

        Context themedContext = this.getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(themedContext, attrs, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Index 0 is read as a color state list and used as the button tint. Index 1 is read below
        // as the theme-colors flag.
        if (a.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, a, 0));
        }

        this.useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.useMaterialThemeColors) {
            // A tint already set from the layout or from code wins over the theme colors.
            if (CompoundButtonCompat.getButtonTintList(this) == null) {
                this.setUseMaterialThemeColors(true);
            }
        }
    }

    public void setUseMaterialThemeColors(boolean useThemeColors) {
        this.useMaterialThemeColors = useThemeColors;
        // Passing false removes any button tint, including one that was set from attributes.
        CompoundButtonCompat.setButtonTintList(this, useThemeColors ? this.getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is computed once per instance, so later theme changes are not picked up.
        // Checked uses the activated color at full opacity over the surface color. Unchecked uses
        // onSurface at 54%. Both disabled states use onSurface at 38%.
        if (this.tintList == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int[] colors = new int[4];
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0F);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54F);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
            this.tintList = new ColorStateList(stateColors, colors);
        }
        return this.tintList;
    }
}
