/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.misaria.classloader.base.exception;

public class MisaRiaBaseClassLoaderException extends RuntimeException {

    public MisaRiaBaseClassLoaderException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays attached.
     */
    public MisaRiaBaseClassLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
