/*
 * Job that is also a continuation. resumeWith feeds each result into the job's completion, and
 * resumeValue receives whatever completion hands back. Subclasses override resumeValue; by default
 * it calls afterCompletion.
 */
package app.coroutine;

import androidx.activity.m_2;

import continuation.Continuation;
import continuation.ContinuationContext;
import failure.FailureCause;
import result.Results;
import util.ExceptionUtils;

public abstract class ResumableJob<T> extends BaseJob implements Continuation<T> {
    @Override
    public final String nameString() {
        return ExceptionUtils.concat(" was cancelled", getClass().getSimpleName());
    }

    @Override
    public final String describe() {
        return super.describe();
    }

    @Override
    public final void handleFailure(Object obj) {
        if (obj instanceof FailedState) {
            final Throwable ex = ((FailedState) obj).cause;
        }
    }

    public void resumeValue(final Object o) {
        afterCompletion(o);
    }

    @Override
    public final boolean isActive() {
        return super.isActive();
    }

    @Override
    public final ContinuationContext getParentHandle() {
        // Always null, so this job reports no parent handle.
        return null;
    }

    @Override
    public final void resumeWith(final Object obj) {
        // A non-null value here means obj is a failed result; otherwise obj is completed as it is.
        final Throwable exceptionOrMok = Results.failureOf(obj);
        // a failed result is wrapped before completing the job
        final Object cancelMakeCompletingResponse = tryComplete(exceptionOrMok != null ? new FailedState(exceptionOrMok) : obj);
        // When tryComplete returns m_2.i0, resumeValue is skipped; any other returned value is
        // passed on to it.
        if (cancelMakeCompletingResponse == m_2.i0) {
            return;
        }
        this.resumeValue(cancelMakeCompletingResponse);
    }

    @Override
    public final void cancelWith(final FailureCause cause) {
        m_2.m(null, cause);
    }
}
