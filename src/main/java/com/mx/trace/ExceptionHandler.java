/*
 * Installs itself once as the JVM-wide default uncaught-exception handler and remembers the
 * handler it replaced. On a crash it appends a timestamped thread name and the stack trace to the
 * log file. It then passes the same thread and throwable on, so earlier handling still runs.
 */
package com.mx.trace;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Crash hook: an uncaught exception is appended with its stack trace to crash.log in the app's
 * files directory, then handed on to the handler that was there before.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final File mLog;
    private final Thread.UncaughtExceptionHandler mNext;

    private ExceptionHandler(File log, Thread.UncaughtExceptionHandler next) {
        mLog = log;
        mNext = next;
    }

    public static synchronized void register(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If the default is already an ExceptionHandler, a second register does nothing, so the
        // chain never holds this class twice and a crash is written once.
        if (!(current instanceof ExceptionHandler)) {
            File log = new File(context.getApplicationContext().getFilesDir(), "crash.log");
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(log, current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            // The true argument opens the file for appending, so crashes from earlier runs stay in
            // the log.
            PrintWriter out = new PrintWriter(new FileWriter(mLog, true));
            out.println(System.currentTimeMillis() + " " + thread.getName());
            e.printStackTrace(out);
            out.close();
        } catch (Exception ignored) {
            Log.e("ExceptionHandler", "crash not written", ignored);
        }
        // Reached even when writing failed. mNext is null when no default handler existed at
        // registration, and then nothing more happens here.
        if (mNext != null) {
            mNext.uncaughtException(thread, e);
        }
    }
}
