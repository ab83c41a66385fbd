package app.textappearance;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;

import app.themeoverlay.ThemeOverlayHelper;

import jp.co.belviren.WebAccess.R;

/**
 * TextView that takes its line height from its own attributes or from its text appearance. This
 * only happens while textAppearanceLineHeightEnabled resolves true, which is the default.
 */
public final class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        super(ThemeOverlayHelper.applyThemeOverlay(context, attributeSet, android.R.attr.textViewStyle, 0), attributeSet, android.R.attr.textViewStyle);
        // From here on, use the themed context built for super, not the context that was passed
        // in.
        context = getContext();
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = context.getTheme();
            TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
            int resolveLineHeight = resolveLineHeight(context, obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            // Only fall back to the text appearance when no line height is set on the view itself
            if (!(resolveLineHeight != -1)) {
                TypedArray obtainStyledAttributes2 = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
                // Index 0 holds the text appearance reference; -1 means none is set.
                int resourceId = obtainStyledAttributes2.getResourceId(0, -1);
                obtainStyledAttributes2.recycle();
                if (resourceId != -1) {
                    applyLineHeightStyle(resourceId, theme);
                }
            }
        }
    }

    public final void applyLineHeightStyle(int i, Resources.Theme theme) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(i, R.styleable.MaterialTextAppearance);
        int resolveLineHeight = resolveLineHeight(getContext(), obtainStyledAttributes, 1, 2);
        obtainStyledAttributes.recycle();
        if (resolveLineHeight >= 0) {
            setLineHeight(resolveLineHeight);
        }
    }

    /** Returns the first dimension found among the given indices, resolving theme attributes; -1 if none. */
    public static int resolveLineHeight(Context context, TypedArray typedArray, int... iArr) {
        int i = -1;
        // Stops at the first index that gives a non-negative size, so index 1 wins over index 2.
        // If neither gives a size, the result is -1.
        for (int i2 = 0; i2 < iArr.length && i < 0; i2++) {
            int i3 = iArr[i2];
            TypedValue typedValue = new TypedValue();
            // Type 2 is TypedValue.TYPE_ATTRIBUTE. The data is then a theme attribute id, and it
            // is resolved against the theme to get the pixel size.
            if (typedArray.getValue(i3, typedValue) && typedValue.type == 2) {
                TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                i = obtainStyledAttributes.getDimensionPixelSize(0, -1);
                obtainStyledAttributes.recycle();
            } else {
                i = typedArray.getDimensionPixelSize(i3, -1);
            }
        }
        return i;
    }

    @Override // androidx.appcompat.widget.AppCompatTextView
    public final void setTextAppearance(Context context, int i) {
        // The line height is applied after super, so the appearance's value is the last one set.
        super.setTextAppearance(context, i);
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeightStyle(i, context.getTheme());
        }
    }
}
