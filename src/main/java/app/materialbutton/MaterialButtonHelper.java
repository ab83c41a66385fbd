/*
 * Builds and updates a MaterialButton's background as a ripple. The ripple's content is an inset
 * layer stack of two shape drawables, a surface layer below and a tinted, stroked background layer
 * on top, and a third shape drawable serves as the ripple mask. updateBackground creates that
 * stack from the fields and installs it on the button; the other methods reach the existing layers
 * again through rippleDrawable and change stroke, shape appearance or insets in place. Before
 * updateBackground has run, rippleDrawable is null, so the lookups return null and the setters
 * skip those layers.
 */
package app.materialbutton;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import androidx.activity.n_2;

import com.google.android.material.button.MaterialButton;

import h3.f_2;
import h3.i_2;
import h3.m_2;

import i0.b0_2;
import i0.i0_2;

import java.util.WeakHashMap;

import jp.co.belviren.WebAccess.R;

public final class MaterialButtonHelper {
    public ColorStateList backgroundTint;
    public final MaterialButton button;
    public int cornerRadius;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public boolean pendingChange;
    public RippleDrawable rippleDrawable;
    public boolean shadowEnabled;
    public i_2 shapeAppearance;
    public f_2 shapeDrawable;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public boolean toggleState;
    public PorterDuff.Mode tintMode;
    public boolean useSurfaceColor;
    /**
     * Read by setInset: while false, changing the insets rebuilds the whole background.
     */
    public boolean initialized;
    public ColorStateList rippleColor;
    public int elevation;

    public MaterialButtonHelper(MaterialButton materialButton, i_2 shapeAppearance) {
        this.useSurfaceColor = false;
        this.initialized = false;
        this.pendingChange = false;
        this.shadowEnabled = true;
        this.button = materialButton;
        this.shapeAppearance = shapeAppearance;
    }

    /**
     * Returns layer 2 when the ripple has more than two layers, otherwise layer 1; for the ripple
     * built in updateBackground, which holds content and mask, that is the mask shape.
     */
    public final m_2 getInnerShape() {
        RippleDrawable drawable = this.rippleDrawable;
        if (drawable != null && drawable.getNumberOfLayers() > 1) {
            return this.rippleDrawable.getNumberOfLayers() > 2 ? (m_2) this.rippleDrawable.getDrawable(2) : (m_2) this.rippleDrawable.getDrawable(1);
        }
        return null;
    }

    // false returns the background layer, true the surface layer underneath it
    public final f_2 getShapeDrawable(boolean z) {
        RippleDrawable drawable = this.rippleDrawable;
        if (drawable != null && drawable.getNumberOfLayers() > 0) {
            // Layer 0 of the ripple is the InsetDrawable, whose wrapped LayerDrawable holds the
            // surface at index 0 and the background at index 1.
            return (f_2) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(z ? 0 : 1);
        }
        return null;
    }

    public final void updateBackground() {
        f_2 background = new f_2(this.shapeAppearance);
        MaterialButton button = this.button;
        background.i(button.getContext());
        b0.a_2.b_2.h(background, this.backgroundTint);
        PorterDuff.Mode tintMode = this.tintMode;
        if (tintMode != null) {
            b0.a_2.b_2.i(background, tintMode);
        }
        float f = this.strokeWidth;
        ColorStateList colorStateList = this.strokeColor;
        background.b.k = f;
        background.invalidateSelf();
        f_2.b_2 state = background.b;
        // The stroke colour is assigned and the state refreshed only when the list is a different
        // object, so an unchanged colour causes no extra state update.
        if (state.d != colorStateList) {
            state.d = colorStateList;
            background.onStateChange(background.getState());
        }
        f_2 surface = new f_2(this.shapeAppearance);
        surface.setTint(0);
        float f2 = this.strokeWidth;
        // Without useSurfaceColor, the surface layer's stroke colour is 0, which is fully
        // transparent.
        int surfaceColor = this.useSurfaceColor ? n_2.D(button, R.attr.colorSurface) : 0;
        surface.b.k = f2;
        surface.invalidateSelf();
        ColorStateList surfaceColorList = ColorStateList.valueOf(surfaceColor);
        f_2.b_2 state2 = surface.b;
        if (state2.d != surfaceColorList) {
            state2.d = surfaceColorList;
            surface.onStateChange(surface.getState());
        }
        b0.a_2.b_2.g(this.shapeDrawable = new f_2(this.shapeAppearance), -1);
        ColorStateList rippleColors = e3.a_2.b(this.rippleColor);
        Drawable[] layers = {surface, background};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        // rippleDrawable is assigned before getShapeDrawable(false) below, because that lookup
        // reads it to find the background layer for elevation and drawable state.
        button.setInternalBackground(this.rippleDrawable = new RippleDrawable(rippleColors, insetDrawable, this.shapeDrawable));
        f_2 shape = getShapeDrawable(false);
        if (shape != null) {
            shape.j(this.elevation);
            shape.setState(button.getDrawableState());
        }
    }

    public final void updateStroke() {
        // The surface layer is updated only when the background layer exists; it gets the same
        // stroke width and the surface colour, or 0.
        f_2 shapeDrawable = getShapeDrawable(false);
        f_2 shapeDrawable2 = getShapeDrawable(true);
        if (shapeDrawable != null) {
            float f = this.strokeWidth;
            ColorStateList colorStateList = this.strokeColor;
            shapeDrawable.b.k = f;
            shapeDrawable.invalidateSelf();
            f_2.b_2 shapeState = shapeDrawable.b;
            if (shapeState.d != colorStateList) {
                shapeState.d = colorStateList;
                shapeDrawable.onStateChange(shapeDrawable.getState());
            }
            if (shapeDrawable2 != null) {
                float f2 = this.strokeWidth;
                int surfaceColor = this.useSurfaceColor ? n_2.D(this.button, R.attr.colorSurface) : 0;
                shapeDrawable2.b.k = f2;
                shapeDrawable2.invalidateSelf();
                ColorStateList surfaceColorList = ColorStateList.valueOf(surfaceColor);
                f_2.b_2 shapeState2 = shapeDrawable2.b;
                if (shapeState2.d != surfaceColorList) {
                    shapeState2.d = surfaceColorList;
                    shapeDrawable2.onStateChange(shapeDrawable2.getState());
                }
            }
        }
    }

    /**
     * Padding shifts by each inset's change; e.g. top padding 20 with the top inset going from 6
     * to 10 becomes 24.
     */
    public final void setInset(int insetTop, int insetBottom) {
        WeakHashMap<View, i0_2> viewMap = b0_2.a;
        int paddingStart = b0_2.e_2.f(this.button);
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = b0_2.e_2.e(this.button);
        int paddingBottom = this.button.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = insetBottom;
        this.insetTop = insetTop;
        if (!this.initialized) {
            updateBackground();
        }
        b0_2.e_2.k(this.button, paddingStart, (paddingTop + insetTop) - oldInsetTop, paddingEnd, (paddingBottom + insetBottom) - oldInsetBottom);
    }

    /**
     * The new appearance is stored for later rebuilds and applied to whichever of the three layers
     * already exist.
     */
    public final void setShapeAppearance(i_2 shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(shapeAppearance);
        }
        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(shapeAppearance);
        }
        if (getInnerShape() != null) {
            getInnerShape().setShapeAppearanceModel(shapeAppearance);
        }
    }
}
