package com.calmeto.mqttsdk.poster;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Tasks in arrival order, taken by the dispatchers. */
public class TaskQueue {

	private final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();

	private volatile boolean stop = true;

	public void add(Task task) {
		if (task != null) {
			queue.offer(task);
		}
	}

	/** Waits up to the given time for the next task; null when none came or the queue is stopped. */
	Task take(long timeoutMillis) throws InterruptedException {
		if (stop) {
			Thread.sleep(timeoutMillis);
			return null;
		}
		return queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public void start() {
		stop = false;
	}

	/** Stops handing out tasks and drops the pending ones. */
	public void stop() {
		stop = true;
		queue.clear();
	}

	public boolean isStop() {
		return stop;
	}
}
