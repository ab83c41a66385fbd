/*
 * Text view that applies a line height taken from its text appearance when the theme attribute
 * textAppearanceLineHeightEnabled resolves true or is absent. The constructor first looks for a
 * line height set directly on the view, preferring android:lineHeight over the app lineHeight.
 * Only if both are missing does it read the textAppearance resource and apply that style's line
 * height. setTextAppearance repeats the appearance step whenever the appearance changes later.
 * resolveLineHeight is the shared lookup and also follows theme attribute references.
 */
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

public final class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        super(ThemeOverlayHelper.applyThemeOverlay(context, attributeSet, android.R.attr.textViewStyle, 0), attributeSet, android.R.attr.textViewStyle);
        // Uses the overlaid context the superclass received, so the theme lookups below see the
        // overlay rather than the caller's context.
        context = getContext();
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = context.getTheme();
            TypedArray attributes = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
            int lineHeight = resolveLineHeight(context, attributes, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
            attributes.recycle();
            // Only fall back to the text appearance when no line height is set on the view itself
            if (!(lineHeight != -1)) {
                TypedArray appearanceAttributes = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
                int resourceId = appearanceAttributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
                appearanceAttributes.recycle();
                if (resourceId != -1) {
                    applyLineHeightStyle(resourceId, theme);
                }
            }
        }
    }

    public final void applyLineHeightStyle(int resId, Resources.Theme theme) {
        TypedArray attributes = theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
        int lineHeight = resolveLineHeight(getContext(), attributes, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        attributes.recycle();
        // A result of -1 means the style gave no line height, so the current one stays; a value of
        // 0 is still applied.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    /** Returns the first dimension found among the given indices, resolving theme attributes; -1 if none. */
    public static int resolveLineHeight(Context context, TypedArray typedArray, int... indices) {
        int lineHeight = -1;
        // Stops at the first index that yields a non-negative size, so with the indices (android
        // lineHeight, lineHeight) the framework attribute wins when both are set.
        for (int i = 0; i < indices.length && lineHeight < 0; i++) {
            int index = indices[i];
            TypedValue typedValue = new TypedValue();
            // For an attribute type the data is a theme attribute id, and it is resolved against the
            // theme to get the pixel size.
            if (typedArray.getValue(index, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                // A theme that lacks the referenced attribute gives -1, and the loop moves on to
                // the next index.
                lineHeight = themeAttributes.getDimensionPixelSize(0, -1);
                themeAttributes.recycle();
            } else {
                lineHeight = typedArray.getDimensionPixelSize(index, -1);
            }
        }
        return lineHeight;
    }

    @Override // androidx.appcompat.widget.AppCompatTextView
    public final void setTextAppearance(Context context, int resId) {
        // The superclass applies the appearance first, so the line height set afterwards overrides
        // any that the appearance produced.
        super.setTextAppearance(context, resId);
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeightStyle(resId, context.getTheme());
        }
    }
}
