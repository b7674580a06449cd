/*
 * Runs a task's work through a chain of overridable hooks and reports back to a Handler as
 * messages keyed by the task id.
 */
package com.mx.braretro;

import android.os.Handler;

/**
 * Work run by TaskDispatcher off the UI thread. A subclass overrides one of the hooks onExecute,
 * runTask, execute or doInBackground (one hook under four names: each default hands on to the
 * next). Statuses and the result go as messages to the handler, so they arrive on its thread:
 * what = task id, arg1 = status (STATUS_RESULT for postResult), obj = result.
 */
public abstract class BackgroundTask implements Runnable {
    public static final int STATUS_RESULT = 0;

    protected Handler handler;
    /**
     * Used as Message.what, so one handler can tell several tasks apart.
     */
    private final int taskId;

    /**
     * handler gets the statuses; it may be null, and then TaskDispatcher gives its registered
     * handler.
     */
    public BackgroundTask(Handler handler, int taskId) {
        this.handler = handler;
        this.taskId = taskId;
    }

    public BackgroundTask(int taskId) {
        this(null, taskId);
    }

    @Override
    public void run() {
        // The chain is run, doInBackground, execute, runTask, onExecute. Overriding one hook skips
        // the hooks below it unless it calls super.
        doInBackground();
    }

    protected void doInBackground() {
        execute();
    }

    protected void execute() {
        runTask();
    }

    protected void runTask() {
        onExecute();
    }

    protected void onExecute() {
    }

    /** Does nothing when there is no handler. */
    protected void sendStatus(int status) {
        if (handler != null) {
            // arg2 is always 0. A status equal to STATUS_RESULT arrives looking like a result with
            // a null obj.
            handler.obtainMessage(taskId, status, 0).sendToTarget();
        }
    }

    protected void postResult(Object result) {
        if (handler != null) {
            handler.obtainMessage(taskId, STATUS_RESULT, 0, result).sendToTarget();
        }
    }

    protected void postResult(boolean result) {
        // Boxed so that the boolean can travel in Message.obj.
        postResult(Boolean.valueOf(result));
    }
}
