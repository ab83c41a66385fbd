/*
 * Holds one value that several threads can read and replace. setValue swaps the value under a lock
 * and tracks in-progress updates with a version counter. getValue reads the volatile field without
 * locking and turns the null sentinel back into null.
 */
package app.state;

import androidx.activity.n_2;
import androidx.fragment.app.v_2;

import app.ui.LicenseLoadCallback;

import app.util.ExceptionUtils;

public final class MutableState<T> extends v_2 implements MutableValue<T> {
    /**
     * Declared volatile so that getValue, which takes no lock, sees the latest write from
     * setValue.
     */
    private volatile Object _state;
    /**
     * Even while no update is running, odd while one is finishing.
     */
    public int version;

    public MutableState(Object initialValue) {
        this._state = initialValue;
    }

    @Override
    public final T getValue() {
        LicenseLoadCallback licenseLoadCallback = n_2.l0;
        Object v = this._state;
        // setValue stores n_2.l0 in place of null, so finding that same reference here means the
        // caller last set null.
        if (v == licenseLoadCallback) {
            return null;
        }
        return (T) v;
    }

    @Override
    public final void setValue(T value) {
        // A null value is stored as a sentinel object.
        if (value == null) {
            value = (T) n_2.l0;
        }
        int expected;
        // Example: with version 0, a new value bumps it to 1 and breaks to the loop, which sets 2.
        // If a second writer arrives while it is 1, it sets 3 and returns. The first writer's loop
        // then sees 3 instead of 1, adopts 3 and sets 4. If ExceptionUtils.areEqual reports the
        // stored and new values as equal, neither the value nor the version changes.
        update: {
            synchronized (this) {
                if (!ExceptionUtils.areEqual(this._state, value)) {
                    this._state = value;
                    expected = this.version;
                    // An even version means no other update is in progress.
                    if ((expected & 1) == 0) {
                        expected++;
                        this.version = expected;
                        break update;
                    }
                    this.version = expected + 2;
                }
                return;
            }
        }
        // Finish the update once no other writer has changed the version meanwhile.
        while (true) {
            synchronized (this) {
                int current = this.version;
                if (current == expected) {
                    this.version = expected + 1;
                    break;
                }
                expected = current;
            }
        }
    }
}
