/*
 * Lazily creates one shared manager that owns a bounded thread pool; callers get it through
 * getInstance, then hand runnables to execute.
 */
package com.veltavo.zlbluetooth.utils;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolExeManager {
    private static ThreadPoolExeManager manager;
    private BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100);
    /**
     * Keeps 20 core threads and queues up to 100 tasks, then adds threads up to 100. Extra threads
     * idle for 60 ms end. A task arriving when both limits are full is only logged, not run.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(20, 100, 60, TimeUnit.MILLISECONDS, queue, new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Log.e("ThreadPoolExeManager", executor.toString());
        }
    });

    private ThreadPoolExeManager() {
    }

    public static ThreadPoolExeManager getInstance() {
        if (manager == null) {
            manager = new ThreadPoolExeManager();
        }
        return manager;
    }

    public void execute(Runnable runnable) {
        // A null runnable is dropped without error.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
