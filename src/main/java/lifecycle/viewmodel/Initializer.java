/*
 * Pairs a Class with the function InitializerFactory invokes to create it; the constructor always
 * stores a0_2$d.b, cast to UnaryFunction.
 */
package lifecycle.viewmodel;

import androidx.lifecycle.a0_2$d;
import androidx.lifecycle.f0_2;

import functions.UnaryFunction;

public final class Initializer<T extends f0_2> {
    public final Class<T> type;
    public final UnaryFunction<CreationExtras, T> initializer;

    public Initializer(Class type) {

        a0_2$d defaultFn = a0_2$d.b;

        this.type = type;
        this.initializer = (UnaryFunction<CreationExtras, T>)(UnaryFunction) defaultFn;

    }

}
