package com.misaria.starter.logger.interfaces;

/**
 * Logger of the server starter, one per LoggerName.
 */
public interface MisaRiaStarterLogger {
    void debug(String message);
    void error(String message, Throwable th);
}
