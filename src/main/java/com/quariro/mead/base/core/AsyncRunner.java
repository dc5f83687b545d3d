package com.quariro.mead.base.core;

import com.quariro.mead.base.lib.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the caller's thread, on a shared pool of "mead-N" threads.
 */
public class AsyncRunner {

	private static final ExecutorService pool = Executors.newCachedThreadPool(new NamedThreadFactory(Thread.NORM_PRIORITY, "mead-"));

	public static void execute(Runnable task) {
		pool.execute(task);
	}
}
