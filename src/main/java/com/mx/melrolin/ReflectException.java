/*
 * Checked exception that ReflectUtils wraps reflection failures in, keeping the cause.
 */
package com.mx.melrolin;

public final class ReflectException extends Exception {

    public ReflectException(Throwable t) {
        super("Reflection error.", t);
    }

}
