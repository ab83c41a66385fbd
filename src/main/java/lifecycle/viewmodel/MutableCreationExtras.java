/*
 * Starts from a copy of another CreationExtras' entries; the int constructor ignores its argument
 * and copies Empty.INSTANCE.
 */
package lifecycle.viewmodel;

import intrinsics.ExceptionUtils;

public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras(CreationExtras initialExtras) {

        ExceptionUtils.checkNotNullParameter(initialExtras, "initialExtras");
        extras.putAll(initialExtras.extras);

    }

    public MutableCreationExtras(int flags) {
        this(Empty.INSTANCE);
    }

}
