/*
 * Holds one process-wide pair of executors: a thread pool for immediate background work and a
 * two-thread scheduler for work delayed by whole seconds. The holder class builds both on the
 * first getInstance call. execute and remove act on the pool, and schedule acts on the scheduler.
 */
package com.l99.bedutils.executor;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    /**
     * 最大线程数
     */
    private static final int maxThreads = Runtime.getRuntime().availableProcessors() - 1;

    /**
     * 空闲时间
     */
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;


    /**
     * 任务执行线程池
     */
    private final ThreadPoolExecutor threadPool;
    /**
     * 调度器
     */
    private final ScheduledThreadPoolExecutor scheduler;

    /**
     * Names threads android_0, android_1 and so on, using a counter kept in each factory.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private int count = 0;

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "android_" + (count++));
        }
    }

    private static class SingletonHolder {
        private static final TaskExecutor instance = new TaskExecutor();
    }

    private TaskExecutor() {
        //容量没有限制(最大数为 Integer.MAX_VALUE), 也添加了阻塞功能。
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue();
        ThreadFactory factory = new NamedThreadFactory();
        // Uses the processor count minus one, or 3 when that is below 1. Four cores give 3, and a
        // single core gives 0, which falls back to 3.
        int maxCount = maxThreads >= 1 ? maxThreads : 3;
        // The core size is 1 and the queue has no bound, so ThreadPoolExecutor starts threads
        // beyond the core only when the queue refuses a task; until then, queued tasks wait for
        // that one thread.
        threadPool = new ThreadPoolExecutor(1, maxCount, 10, keepAliveUnit, queue, factory);
        scheduler = new ScheduledThreadPoolExecutor(2);
        scheduler.setKeepAliveTime(10, keepAliveUnit);
    }

    public static TaskExecutor getInstance() {
        return SingletonHolder.instance;
    }

    public Executor getExecutor() {
        return threadPool;
    }

    /**
     * 执行该任务
     */
    public void execute(@NonNull Runnable task) {
        threadPool.execute(task);
    }


    /**
     * 移除该任务
     */
    public void remove(@NonNull Runnable task) {
        threadPool.remove(task);
    }

    /**
     * 根据 {@link Runnable} 与 当前线程延时指定时间执行任务
     *
     * @param task  {@link Runnable}
     * @param delay 延时秒数
     */
    public void schedule(@NonNull Runnable task, int delay) {
        // The delay is in seconds, and the task runs on a scheduler thread rather than on the
        // caller's thread.
        scheduler.schedule(task, delay, TimeUnit.SECONDS);
    }
}
