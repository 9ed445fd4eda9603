/*
 * Runs tasks from a shared TaskQueue one at a time on a single daemon thread until stopDispatch.
 */
package com.calmeto.mqttsdk.poster;

import com.calmeto.mqttsdk.utils.LogUtil;

/** Worker thread that runs the queue's tasks one after another until stopped. */
public class TaskDispacther extends Thread {

	private final TaskManager taskManager;

	private final TaskQueue taskQueue;

	private volatile boolean running = true;

	public TaskDispacther(TaskManager taskManager, TaskQueue taskQueue) {
		super("TaskDispacther");
		this.taskManager = taskManager;
		this.taskQueue = taskQueue;
		// A daemon thread does not keep the process alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (running) {
			try {
				// The timed take returns at least every 500 ms, so a cleared running flag is seen
				// soon even when no task comes.
				Task task = taskQueue.take(500);
				if (task != null && running) {
					task.execute();
				}
			} catch (InterruptedException e) {
				return;
			} catch (Throwable e) {
				LogUtil.e("task failed: " + e);
			}
		}
	}

	public void stopDispatch() {
		running = false;
		interrupt();
	}
}
