/*
 * Event loop bound to the thread passed at construction, which getThread returns.
 */
package app.coroutine;

public final class ThreadEventLoop extends EventLoop {

    @Override
    public final Thread getThread() {
        return thread;
    }

    public final Thread thread;
    public ThreadEventLoop(Thread thread) {
        super();
        this.thread = thread;
    }
}
