/*
 * Callback handed to a floating action button. When it is invoked, it sets the button's horizontal
 * translation to the value the bar's A returns for the stored index. It then passes the button's m
 * a second callback together with true. That inner callback's b only reads the static k0 and
 * dereferences the bar, so it changes no state.
 */
package app.bottomappbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BottomBarFabCallback extends FloatingActionButton.a_2 {

    public final BottomAppBar bar;
    public final int barIndex;

    public BottomBarFabCallback(BottomAppBar bottomAppBar, int i) {
        this.bar = bottomAppBar;
        this.barIndex = i;
    }

    @Override // com.google.android.material.floatingactionbutton.FloatingActionButton.a_2
    public final void a(FloatingActionButton floatingActionButton) {
        floatingActionButton.setTranslationX(this.bar.A(this.barIndex));
        floatingActionButton.m(new FloatingActionButton.a_2() {
            @Override // com.google.android.material.floatingactionbutton.FloatingActionButton.a_2
            public final void b() {
                BottomAppBar bottomAppBar = BottomBarFabCallback.this.bar;
                int k0 = BottomAppBar.k0;
                bottomAppBar.getClass();
            }
        }, true);
    }
}
