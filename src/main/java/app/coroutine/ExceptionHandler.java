/*
 * Abstract disposable unary function whose subclasses receive thrown errors through
 * handleException.
 */
package app.coroutine;

import func.UnaryFunction;

public abstract class ExceptionHandler implements Disposable, UnaryFunction {

    public abstract void handleException(Throwable th);
}
