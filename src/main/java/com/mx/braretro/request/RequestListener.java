package com.mx.braretro.request;

/**
 * Told when a request run by RequestDispatcher ends; called on the worker thread that ran it.
 */
public interface RequestListener {
    /** The body of an answer with HTTP status 200. */
    void onRequestFinished(String url, byte[] body);

    /** statusCode is the HTTP status of another answer, or -1 when no answer came. */
    void onRequestFailed(String url, int statusCode);
}
