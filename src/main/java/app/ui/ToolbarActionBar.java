/*
 * Adapts a Toolbar to the ActionBar interface by forwarding title, visibility and display-option
 * calls to a ToolbarWidgetWrapper built around it. Menu work is lazy and deferred: ensureMenu
 * installs the presenter and menu callbacks on first use, and invalidateOptionsMenu schedules
 * MenuRefresher, which clears the menu and asks the window callback to recreate and prepare it.
 * The inner callback classes report menu opening, mode changes and closing back to that same
 * window callback, and onDestroy cancels any refresh still queued.
 */
package app.ui;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ToolbarWidgetWrapper;

import view.PropertyAnimator;
import view.ViewSupport;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ToolbarActionBar extends ActionBar {
    public final ToolbarWidgetWrapper toolbar;
    /**
     * Window callback that creates, prepares, opens and closes the menus; the constructor also
     * stores it on the wrapper.
     */
    public final Window.Callback callback;
    public final ToolbarActionListener menuHolder;
    /**
     * Set to true once ensureMenu has installed the menu callbacks, and never reset.
     */
    public boolean menuInitialized;
    /**
     * Last visibility sent to listeners; a repeated value is compared against it, so the listeners
     * are not notified again.
     */
    public boolean menuVisible;
    public final ArrayList<ActionBar.OnMenuVisibilityListener> menuListeners;
    /**
     * A single shared Runnable, so removeCallbacks can cancel a refresh that is already posted.
     */
    public final MenuRefresher menuRefresher;
    public boolean menuPrepared;

    /**
     * menuListeners and menuRefresher are created first; getClass on toolbar and on callback
     * throws NullPointerException for a null argument before anything is wired.
     */
    public ToolbarActionBar(Toolbar toolbar, CharSequence title, IconSource.WindowCallback callback) {
        menuListeners = new ArrayList<>();
        menuRefresher = new MenuRefresher();
        Toolbar.h_2 listener = new Toolbar.h_2() {
        };
        toolbar.getClass();
        this.toolbar = new ToolbarWidgetWrapper(toolbar, false);
        callback.getClass();
        this.callback = callback;
        this.toolbar.l = callback;
        toolbar.setOnMenuItemClickListener(listener);
        this.toolbar.setWindowTitle(title);
        menuHolder = new ToolbarActionListener();
    }

    @Override
    public final boolean closeOptionsMenu() {
        return toolbar.e();
    }

    @Override
    public final boolean collapseActionView() {
        // Returns true only when the wrapper's m() check passes, in which case collapseActionView
        // is called on the wrapper; otherwise nothing changes.
        ToolbarWidgetWrapper localWrapper = toolbar;
        boolean bool;
        if (localWrapper.m()) {
            localWrapper.collapseActionView();
            bool = true;
        }
        else {
            bool = false;
        }
        return bool;
    }

    @Override
    public final void dispatchMenuVisibilityChanged(boolean visible) {
        // A call with an unchanged value is ignored; otherwise each listener is notified in list
        // order.
        if (visible == menuVisible) {
            return;
        }
        menuVisible = visible;
        ArrayList localArrayList = menuListeners;
        // The size is read once, so listeners added during dispatch are not called in this pass.
        int len = localArrayList.size();
        for (int i = 0; i < len; i++) {
            ((ActionBar.OnMenuVisibilityListener) localArrayList.get(i)).onMenuVisibilityChanged();
        }
    }

    @Override
    public final int getDisplayOptions() {
        return toolbar.b;
    }

    @Override
    public final Context getThemedContext() {
        return toolbar.b();
    }

    @Override
    public final void hide() {
        toolbar.j(8);
    }

    @Override
    public final boolean invalidateOptionsMenu() {
        ToolbarWidgetWrapper localWrapper = toolbar;
        Toolbar localToolbar = localWrapper.a;
        ToolbarActionBar.MenuRefresher refresher = menuRefresher;
        // Removing the pending refresher before posting again means several invalidations before
        // the next animation frame collapse into one rebuild; the method always reports true.
        localToolbar.removeCallbacks(refresher);
        localToolbar = localWrapper.a;
        WeakHashMap<View, PropertyAnimator> localWeakHashMap = ViewSupport.animators;
        ViewSupport.AnimationCalls.postOnAnimation(localToolbar, refresher);
        return true;
    }

    @Override
    public final void onConfigurationChanged() {
    }

    @Override
    public final void onDestroy() {
        // Drops any queued refresh, so the window callback is not asked to rebuild the menu after
        // destroy.
        Toolbar localToolbar = toolbar.a;
        ToolbarActionBar.MenuRefresher refresher = menuRefresher;
        localToolbar.removeCallbacks(refresher);
    }

    @Override
    public final boolean onKeyShortcut(int keyCode, KeyEvent event) {
        Menu localMenu = ensureMenu();
        if (localMenu != null) {
            int i;
            // Without an event, the virtual keyboard id -1 is used to load the key map.
            if (event != null) {
                i = event.getDeviceId();
            }
            else {
                i = -1;
            }
            KeyCharacterMap localKeyCharacterMap = KeyCharacterMap.load(i);
            boolean qwertyMode;
            // Qwerty mode is off only for a numeric keyboard (type 1); every other keyboard type
            // turns it on.
            if (localKeyCharacterMap.getKeyboardType() != 1) {
                qwertyMode = true;
            }
            else {
                qwertyMode = false;
            }
            localMenu.setQwertyMode(qwertyMode);
            return localMenu.performShortcut(keyCode, event, 0);
        }
        // Without a menu no shortcut can match, so the key is left unhandled.
        return false;
    }

    @Override
    public final boolean onMenuKeyEvent(KeyEvent event) {
        // Opens on key release (action 1, ACTION_UP) and returns true for every menu-key event,
        // down and up alike, so both count as handled.
        if (event.getAction() == 1) {
            openOptionsMenu();
        }
        return true;
    }

    @Override
    public final void setDisplayHomeAsUpEnabled(boolean expand) {
        ToolbarWidgetWrapper localWrapper = toolbar;
        // Sets or clears bit 4 and keeps the other display bits, e.g. 0x0A becomes 0x0E when enabled.
        localWrapper.n((expand ? 4 : 0) | 0xFFFFFFFB & localWrapper.b);
    }

    @Override
    public final void setShowHideAnimationEnabled(boolean hideOnContentScroll) {
    }

    @Override
    public final void setDefaultDisplayHomeAsUpEnabled(boolean hideOnContentScroll) {
    }

    @Override
    public final boolean openOptionsMenu() {
        return toolbar.f();
    }

    @Override
    public final void setDisplayShowHomeEnabled() {
        ToolbarWidgetWrapper localWrapper = toolbar;
        // Always sets the value-2 bit and keeps the others, so 0x08 becomes 0x0A; this method
        // cannot clear that bit.
        localWrapper.n(2 | 0xFFFFFFFD & localWrapper.b);
    }

    @Override
    public final void setHomeAsUpIndicator() {
        toolbar.l(null);
    }

    @Override
    public final void setTitle(int value) {
        ToolbarWidgetWrapper localWrapper = toolbar;
        CharSequence title;
        // Resource id 0 clears the title; any other id is resolved through the same context that
        // getThemedContext returns.
        if (value != 0) {
            title = localWrapper.b().getText(value);
        }
        else {
            title = null;
        }
        localWrapper.setTitle(title);
    }

    @Override
    public final void setTitle(CharSequence value) {
        toolbar.setTitle(value);
    }

    @Override
    public final void setWindowTitle(CharSequence value) {
        toolbar.setWindowTitle(value);
    }

    @Override
    public final void show() {
        toolbar.j(0);
    }

    /**
     * Installs the menu callbacks on first use and returns the toolbar's menu.
     */
    public final Menu ensureMenu() {
        if (!menuInitialized) {
            ToolbarActionBar.ToolbarPresenterCallback localToolbarPresenterCallback = new ToolbarActionBar.ToolbarPresenterCallback();
            ToolbarActionBar.ToolbarMenuCallback localToolbarMenuCallback = new ToolbarActionBar.ToolbarMenuCallback();
            ToolbarWidgetWrapper localWrapper = toolbar;
            Toolbar localToolbar = localWrapper.a;
            localToolbar.O = localToolbarPresenterCallback;
            localToolbar.P = localToolbarMenuCallback;
            ActionMenuView localActionMenuView = localToolbar.b;
            // The ActionMenuView is updated only if it already exists; the toolbar fields are set
            // either way.
            if (localActionMenuView != null) {
                localActionMenuView.v = localToolbarPresenterCallback;
                localActionMenuView.w = localToolbarMenuCallback;
            }
            menuInitialized = true;
        }
        return toolbar.a.getMenu();
    }

    /**
     * Rebuilds the options menu through the window callback.
     */
    public final class MenuRefresher implements Runnable {
        @Override
        public final void run() {
            ToolbarActionBar localToolbarAb = ToolbarActionBar.this;
            Window.Callback localCallback = localToolbarAb.callback;
            Menu localMenu = localToolbarAb.ensureMenu();
            MenuBuilder menuBuilder;
            // Only a MenuBuilder gets the w()/v() bracket; any other Menu type is cleared and
            // rebuilt without it.
            if ((localMenu instanceof MenuBuilder)) {
                menuBuilder = (MenuBuilder) localMenu;
            } else {
                menuBuilder = null;
            }
            if (menuBuilder != null) {
                menuBuilder.w();
            }
            // v() sits in finally, so the bracket is closed even if the window callback throws.
            try {
                localMenu.clear();
                // The menu is cleared and rebuilt for panel 0; onPreparePanel runs only if
                // creation returned true, and a false from either step clears the menu again, so
                // no half-built menu is kept.
                if ((!localCallback.onCreatePanelMenu(0, localMenu)) || (!localCallback.onPreparePanel(0, null, localMenu))) {
                    localMenu.clear();
                }
            } finally {
                if (menuBuilder != null) {
                    menuBuilder.v();
                }
            }
        }
    }

    public final class ToolbarActionListener implements IconSource.MenuCallback {
    }

    /**
     * Leaves item selection unhandled by returning false, and forwards mode changes to the window
     * callback.
     */
    public final class ToolbarMenuCallback implements MenuBuilder.Callback {
        @Override
        public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
            return false;
        }

        @Override
        public final void onMenuModeChange(MenuBuilder menu) {
            ToolbarActionBar localToolbarAb = ToolbarActionBar.this;
            boolean a = localToolbarAb.toolbar.a();
            Window.Callback localCallback = localToolbarAb.callback;
            // When a() is true the panel is reported closed; otherwise it is prepared and reported
            // opened only if preparation returns true.
            if (a) {
                localCallback.onPanelClosed(108, menu);
            }
            else if (localCallback.onPreparePanel(0, null, menu)) {
                localCallback.onMenuOpened(108, menu);
            }
        }
    }

    public final class ToolbarPresenterCallback implements MenuPresenter.Callback {
        /**
         * Guards onCloseMenu against reentry while a close is in progress.
         */
        public boolean isClosing;
        @Override
        public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
            ToolbarActionBar localToolbarAb;
            boolean bool = isClosing;
            // If i() or onPanelClosed triggers another onCloseMenu, the nested call finds
            // isClosing set and does nothing, so the window callback hears only one close.
            if (!bool) {
                isClosing = true;
                localToolbarAb = ToolbarActionBar.this;
                localToolbarAb.toolbar.i();
                Window.Callback localCallback = localToolbarAb.callback;
                localCallback.onPanelClosed(108, menu);
                isClosing = false;
            }
        }

        @Override
        public final boolean onOpenSubMenu(MenuBuilder menu) {
            ToolbarActionBar localToolbarAb = ToolbarActionBar.this;
            // Reports the submenu as opened on panel 108, the same id used for closing, and
            // returns true to claim the event.
            localToolbarAb.callback.onMenuOpened(108, menu);
            return true;
        }
    }
}
