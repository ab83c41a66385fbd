/*
 * Lets an animator drive a drawable's alpha, an integer from 0 to 255, by passing values straight
 * through to getAlpha and setAlpha. One shared instance serves all callers.
 */
package app.anim;

import android.graphics.drawable.Drawable;
import android.util.Property;

import java.util.WeakHashMap;

public final class DrawableAlphaProperty extends Property<Drawable, Integer> {
    public static final DrawableAlphaProperty instance = new DrawableAlphaProperty();

    public DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
        new WeakHashMap();
    }

    @Override // android.util.Property
    public final Integer get(Drawable drawable) {
        return Integer.valueOf(drawable.getAlpha());
    }

    @Override // android.util.Property
    public final void set(Drawable drawable, Integer alpha) {
        drawable.setAlpha(alpha.intValue());
    }
}
