/*
 * Abstract dispatcher tied to a thread; by default, delayed resumes are scheduled on
 * FallbackEventLoop.instance.
 */
package app.coroutine;

public abstract class DelayedDispatcher extends Dispatcher {
    public abstract Thread getThread();

    public void scheduleResumeAfterDelay(long timeMillis, EventLoop.DelayedTask continuation) {
        FallbackEventLoop.instance.schedule(timeMillis, continuation);
    }
}
