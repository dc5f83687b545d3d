/*
 * Threads get numbers from one atomic counter, so concurrent newThread calls never reuse a number.
 * Daemon threads do not keep the JVM alive.
 */
package com.quariro.mead.base.lib.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named prefix + 1, 2, ... with the given priority.
 */
public class NamedThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger();
	private final int priority;
	private final String prefix;

	public NamedThreadFactory(int priority, String prefix) {
		this.priority = priority;
		this.prefix = prefix;
	}

	@Override
	public Thread newThread(Runnable task) {
		// incrementAndGet starts at 1, so with prefix "mead-" the first thread is "mead-1".
		Thread thread = new Thread(task, prefix + count.incrementAndGet());
		thread.setPriority(priority);
		thread.setDaemon(true);
		return thread;
	}
}
