/*
 * Keeps a bottom sheet's shape drawable in step with a running animation by copying each animated
 * float into the drawable's interpolation.
 */
package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import shape.MaterialShapeDrawable;

public final class BottomSheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;
    public BottomSheetAnimatorListener(BottomSheetBehavior bottomSheetBehavior) {
        this.behavior = bottomSheetBehavior;
    }
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        MaterialShapeDrawable materialShapeDrawable = this.behavior.materialShapeDrawable;
        if (materialShapeDrawable != null) {
            MaterialShapeDrawable.MaterialShapeDrawableState shapeState = materialShapeDrawable.drawableState;
            // Only a changed value marks the path dirty and invalidates the drawable, so frames
            // that repeat the same value cause no redraw. A null drawable is ignored.
            if (shapeState.interpolation != value) {
                shapeState.interpolation = value;
                materialShapeDrawable.pathDirty = true;
                materialShapeDrawable.invalidateSelf();
            }
        }
    }
}
