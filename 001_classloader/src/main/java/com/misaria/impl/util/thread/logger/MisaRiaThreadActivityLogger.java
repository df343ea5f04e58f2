package com.misaria.impl.util.thread.logger;

/**
 * Receives what goes wrong while a thread waits.
 */
public interface MisaRiaThreadActivityLogger {
    void logError(String message, Throwable th);
}
