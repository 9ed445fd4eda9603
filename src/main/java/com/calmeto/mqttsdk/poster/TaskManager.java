/*
 * Runs Task objects through one shared TaskQueue served by a pool of TaskDispacther workers, all
 * held by a lazily created singleton. The first add starts the pool. stop halts the workers and
 * the queue and drops the workers, so a later start or add builds a fresh set of three.
 */
package com.calmeto.mqttsdk.poster;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {
	public static final int DEFAULT_DISPATCHER_SIZE = 3;
	
	private int dispatcherSize;
	private boolean isStart;
	TaskQueue taskQueue;
	private List<TaskDispacther> taskDispacthers = new ArrayList<TaskDispacther>();

	private TaskManager() {
		taskQueue = new TaskQueue();
	}

	public static TaskManager INSTANCE;

	public static synchronized TaskManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TaskManager();
		}
		return INSTANCE;

	}

	private void init() {
		this.dispatcherSize = DEFAULT_DISPATCHER_SIZE;
		for (int i = 0; i < dispatcherSize; i++) {
			TaskDispacther dispacther = new TaskDispacther(this,taskQueue);
			taskDispacthers.add(dispacther);
			dispacther.start();
		}
	}

	public void add(Task task) {
		// After the first call, start only checks isStart under the lock, so each add can call it.
		start();
		taskQueue.add(task);
	}

	public  synchronized void start() {
		if (!isStart) {
			init();
			taskQueue.start();
			isStart = true;
		}
	}

	public synchronized  void stop() {
		isStart = false;

		for (TaskDispacther dispacther : taskDispacthers) {
			dispacther.stopDispatch();
		}
		taskQueue.stop();
		taskDispacthers.clear();
	}
	
	public boolean isStop() {
		return taskQueue.isStop();
	}
}
