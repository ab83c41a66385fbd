/*
 * Animatable property that fades all children of a ViewGroup together. The last value set is kept
 * in a view tag so that get can report it. Set copies the value to each child present at that
 * moment, so children added later keep their own alpha.
 */
package app.anim;

import android.util.Property;
import android.view.ViewGroup;

import jp.co.belviren.WebAccess.R;

public final class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final ChildrenAlphaProperty instance = new ChildrenAlphaProperty();

    public ChildrenAlphaProperty() {
        super(Float.class, "childrenAlpha");
    }

    @Override // android.util.Property
    public final Float get(ViewGroup viewGroup) {
        // Before the first set there is no tag, so the group reports fully opaque 1.0.
        Float alpha = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        return alpha != null ? alpha : Float.valueOf(1.0f);
    }

    @Override // android.util.Property
    public final void set(ViewGroup viewGroup, Float alpha) {
        float alphaValue = alpha.floatValue();
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(alphaValue));
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(alphaValue);
        }
    }
}
