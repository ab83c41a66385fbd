package androidx.activity;

import androidx.lifecycle.o_2;

/**
 * Adds access to the OnBackPressedDispatcher on top of the inherited interface.
 */
public interface l_2 extends o_2
{
    OnBackPressedDispatcher a();
}
