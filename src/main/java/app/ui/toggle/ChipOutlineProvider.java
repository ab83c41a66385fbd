/*
 * Outline provider for a Chip that copies the outline from the chip's f_4 object when that is set.
 * Otherwise it leaves the outline with alpha 0, so any shadow cast from it is fully transparent.
 */
package app.ui.toggle;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider
{
    public final Chip chip;
    
    public ChipOutlineProvider(final Chip chip) {
        this.chip = chip;
    }
    
    @TargetApi(21)
    @Override
    public final void getOutline(final View view, final Outline outline) {
        final com.google.android.material.chip.a_2 outlineProvider = this.chip.f_4;
        if (outlineProvider != null) {
            outlineProvider.getOutline(outline);
            return;
        }
        outline.setAlpha(0.0f);
    }
}
