package com.misaria.impl.util.exception;

/**
 * Checked, so callers of MisaRiaUtil decide how a bad name is reported.
 */
public class MisaRiaUtilException extends Exception {

    public MisaRiaUtilException(String message) {
        super(message);
    }

    public MisaRiaUtilException(String message, Throwable cause) {
        super(message, cause);
    }
}
