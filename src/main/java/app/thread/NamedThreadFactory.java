/*
 * Creates threads that share one fixed name and one daemon setting, each running the Runnable it
 * is given.
 */
package app.thread;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
	public final String name;
	public final boolean daemon;

	public NamedThreadFactory(final String name, final boolean daemon) {
		this.name = name;
		this.daemon = daemon;
	}

	@Override
	public final Thread newThread(final Runnable runnable) {
		final Thread thread = new Thread(runnable, this.name);
		// A daemon thread does not keep the JVM alive once all non-daemon threads have finished.
		thread.setDaemon(this.daemon);
		return thread;
	}
}
