/*
 * A lifecycle owner that also supplies an OnBackPressedDispatcher through a().
 */
package androidx.activity;

import androidx.lifecycle.LifecycleOwner;

public interface l_2 extends LifecycleOwner
{
    OnBackPressedDispatcher a();
}
