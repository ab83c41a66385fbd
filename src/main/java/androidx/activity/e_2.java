/*
 * Turns a request code into a key through the registry's b lookup. It then either passes the
 * result's value a to the callback registered for that key or stores the value under the key when
 * no callback is found.
 */
package androidx.activity;

public final class e_2 implements Runnable {

    public final int b;
    public final c.a_2.a_3 c;
    public final ComponentActivity$b d;

    public e_2(ComponentActivity$b registry, int requestCode, c.a_2.a_3 result) {
        this.d = registry;
        this.b = requestCode;
        this.c = result;
    }

    @Override
    public final void run() {
        Object value = this.c.a;
        androidx.activity.result.f_2 registry = this.d;
        String key = (String) registry.b.get(this.b);
        // An unknown request code ends the run and drops the value.
        if (key == null)
            return;

        androidx.activity.result.f_2.a_2 entry = (androidx.activity.result.f_2.a_2) registry.f.get(key);
        androidx.activity.result.b_2 callback;
        // With no entry or callback, the key is removed from h and the value is put into g under
        // it. With a callback, b is called only if the key is removed from e.
        if (entry == null || (callback = entry.a) == null) {
            registry.h.remove(key);
            registry.g.put(key, value);
        } else if (registry.e.remove(key)) {
            callback.b(value);
        }
    }
}
