/*
 * Wraps a MutableState and exposes only getValue, which forwards to it.
 */
package app.state;

public final class ReadOnlyValue<T> implements ReadableValue<T> {
    public final ReadableValue<T> get;

    public ReadOnlyValue(MutableState mutableState) {
        this.get = mutableState;
    }

    @Override
    public final T getValue() {
        return this.get.getValue();
    }
}
