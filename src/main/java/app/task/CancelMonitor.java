package app.task;

/**
 * Cancel flags that a running NAS command checks. cancel() stops the command (the transfer loop
 * ends); enabled marks a cancel of the whole job, after which a partly written file is removed.
 */
public final class CancelMonitor
{
    public final int mode;
    public volatile boolean enabled;
    public volatile boolean cancelled;

    public CancelMonitor(int mode)
    {
        this.mode = mode;
    }

    public final void cancel()
    {
        this.cancelled = true;
    }

    public final boolean isCancelled()
    {
        return this.cancelled;
    }
}
