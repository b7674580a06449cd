/*
 * Lazy singleton around a single-thread executor, so requests run strictly in submission order,
 * one at a time, off the caller's thread.
 */
package com.mx.braretro;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs URL requests one after another on a worker thread; each request tells its own listener.
 */
public class RequestDispatcher {
    private static RequestDispatcher instance;

    /**
     * One worker thread means a slow request delays every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RequestDispatcher");
            // A daemon thread, so a queued or running request never keeps the JVM from exiting.
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Synchronized so concurrent first calls still create only one instance and one worker thread.
     */
    public static synchronized RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    public void submit(Runnable request) {
        executor.execute(request);
    }
}
