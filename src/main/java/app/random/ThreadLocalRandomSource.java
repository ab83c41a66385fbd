/*
 * Supplies the Random held in implStorage, and the not-null check throws instead of returning null
 * when storage yields nothing.
 */
package app.random;

import java.util.Random;

import internal.Intrinsics;

public final class ThreadLocalRandomSource extends RandomBase {
    public final ImplStorage implStorage = new ImplStorage();

    @Override
    public final Random getRandom() {
        Object obj = implStorage.get();
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return (Random)obj;
    }
}
