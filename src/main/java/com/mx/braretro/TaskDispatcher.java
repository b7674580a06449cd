/*
 * Lazy singleton that runs BackgroundTasks concurrently on a cached pool of daemon threads. A task
 * whose handler is null gets the registered Handler before it starts.
 */
package com.mx.braretro;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs BackgroundTasks on worker threads. A task made without a handler reports to the handler
 * registered last (the activity's notify handler).
 */
public class TaskDispatcher {
    private static TaskDispatcher instance;

    /**
     * A cached pool starts threads as needed and reuses idle ones, so tasks do not wait for one
     * another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TaskDispatcher");
            t.setDaemon(true);
            return t;
        }
    });
    private Handler handler;

    public static synchronized TaskDispatcher getInstance() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    public void register(Handler handler) {
        this.handler = handler;
    }

    public void execute(BackgroundTask task) {
        // The default is filled in at execute time: a later register does not change tasks already
        // handed over, and with nothing registered the field stays null.
        if (task.handler == null) {
            task.handler = handler;
        }
        executor.execute(task);
    }

    public void submit(BackgroundTask task) {
        execute(task);
    }
}
