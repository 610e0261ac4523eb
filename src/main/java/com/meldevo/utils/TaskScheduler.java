package com.meldevo.utils;

import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one shared scheduler of the app and the SDK: a pool of background threads for Runnables
 * (run now or after a delay) and one shared Timer for TimerTasks. Callers that wrote it as
 * TaskRunner, AsyncExecutor, BackgroundExecutor, TimerHolder or SharedTimer use this class.
 */
public class TaskScheduler {
    private static final int POOL_SIZE = 4;

    private static ScheduledExecutorService executor;
    private static Timer timer;

    /**
     * Starts the threads if they are not running yet.
     */
    public static synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(POOL_SIZE);
            pool.setRemoveOnCancelPolicy(true);
            executor = pool;
        }
        if (timer == null) {
            timer = new Timer("TaskScheduler-timer", true);
        }
    }

    public static void start() {
        init();
    }

    /**
     * Stops the threads; tasks still waiting are dropped. A later call starts them again.
     */
    public static synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static synchronized ScheduledExecutorService executor() {
        init();
        return executor;
    }

    /**
     * The shared Timer, for TimerTasks.
     */
    public static synchronized Timer getTimer() {
        init();
        return timer;
    }

    public static Timer getInstance() {
        return getTimer();
    }

    /**
     * Runs the task once on a background thread after delayMillis.
     */
    public static ScheduledFuture<?> schedule(Runnable task, long delayMillis) {
        return executor().schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the task once on a background thread after delayMillis. There is one queue, so
     * queue (0 at every caller) selects nothing.
     */
    public static ScheduledFuture<?> schedule(Runnable task, int queue, long delayMillis) {
        return schedule(task, delayMillis);
    }

    /**
     * Runs the task on a background thread as soon as one is free.
     */
    public static Future<?> execute(Runnable task) {
        return executor().submit(task);
    }

    public static Future<?> execute(Runnable task, long delayMillis) {
        return schedule(task, delayMillis);
    }
}
