/*
 * Attaches a secondary exception to a primary one with addSuppressed, after checking that neither
 * argument is null.
 */
package app.compat2;

import app.compat.SuppressionBase;

import app.util.ExceptionUtils;

public class SuppressingHandler extends SuppressionBase {
    @Override
    public final void suppress(Throwable cause, Throwable exception) {
        ExceptionUtils.checkParameterNotNull(cause, "cause");
        ExceptionUtils.checkParameterNotNull(exception, "exception");
        cause.addSuppressed(exception);
    }
}
