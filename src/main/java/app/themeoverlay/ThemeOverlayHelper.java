package app.themeoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import jp.co.belviren.WebAccess.R;

public final class ThemeOverlayHelper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    /**
     * Returns the context unchanged when no overlay resolves, or when it is already a wrapper for
     * that same overlay id. Otherwise it returns a new wrapper.
     */
    public static Context applyThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        // 0 means neither attrs nor the default style or resource gave an overlay.
        int themeOverlayId = array.getResourceId(0, 0);
        array.recycle();

        // Return the context, as is, if there's no theme overlay attribute, or if we've already
        // themed the context with this overlay theme id.
        if (themeOverlayId != 0 && !(context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId)) {
            // Wrap the context with the overlay theme
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeOverlayId);

            // Check for a theme override attribute and apply it if it's present.
            array = context.obtainStyledAttributes(attrs, themeAttrs);

            // android:theme wins over the app theme attribute. Indexes 0 and 1 follow the order of
            // themeAttrs.
            int appThemeResId = array.getResourceId(0, 0);
            if (appThemeResId == 0) {
                appThemeResId = array.getResourceId(1, 0);
            }
            array.recycle();

            // If we found a theme resource id, apply it to the wrapped overlay context
            if (appThemeResId != 0) {
                // With force set to true, these values replace any the overlay already set.
                contextThemeWrapper.getTheme().applyStyle(appThemeResId, true);
            }

            return contextThemeWrapper;
        }
        return context;
    }
}
