/*
 * Creates an object for a requested class. It scans the Initializer array for entries whose type
 * equals that class and invokes their functions with the given extras. A result must be an f0_2 to
 * count. When nothing is created, an IllegalArgumentException naming the class is thrown.
 */
package lifecycle.viewmodel;

import androidx.lifecycle.f0_2;
import androidx.lifecycle.h0_2;

import intrinsics.ExceptionUtils;

public final class InitializerFactory implements h0_2.b_2 {
    public final Initializer<?>[] initializers;

    public InitializerFactory(Initializer<?>... initializers) {

        ExceptionUtils.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;

    }

    @Override
    public f0_2 b(Class modelClass, MutableCreationExtras extras) {

        Initializer<?>[] initializers = this.initializers;

        f0_2 created = null;

        // The last initializer registered for the class wins
        for (Initializer initializer : initializers) {
            if (ExceptionUtils.areEqual(initializer.type, modelClass)) {
                Object obj = initializer.initializer.invoke(extras);
                // A later matching entry whose result isn't an f0_2 resets created to null, which
                // discards an earlier successful match.
                created = obj instanceof f0_2
                        ? (f0_2) (obj)
                        : null;
            }
        }

        if (created != null) {
            return created;
        } else {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }

    }

}
