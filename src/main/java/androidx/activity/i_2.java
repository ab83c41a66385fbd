/*
 * Holds an enabled flag, a thread-safe list and an optional consumer. b updates the flag and
 * passes the new value to the consumer when one is set.
 */
package androidx.activity;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class i_2
{
    public boolean a;
    public h0.a_2<Boolean> c;

    /**
     * CopyOnWriteArrayList lets the list be iterated without locking while elements are added or
     * removed.
     */
    public final CopyOnWriteArrayList<a_2> b;

    public i_2(boolean enabled) {
        this.a = enabled;
        this.b = new CopyOnWriteArrayList<>();
    }

    public abstract void a();

    public final void b(boolean enabled) {
        this.a = enabled;
        h0.a_2<Boolean> consumer = this.c;
        if (consumer != null) {
            consumer.accept(Boolean.valueOf(enabled));
        }
    }
}
