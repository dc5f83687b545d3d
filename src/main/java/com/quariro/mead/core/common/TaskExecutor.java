/*
 * Hands tasks to AsyncRunner's shared cached pool of daemon "mead-N" threads.
 */
package com.quariro.mead.core.common;

import com.quariro.mead.base.core.AsyncRunner;

public class TaskExecutor {

	public static void execute(Runnable task) {
		AsyncRunner.execute(task);
	}
}
