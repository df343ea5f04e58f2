/*
 * An unchecked exception thrown by the container manager when a type has no container, so callers
 * need not declare or catch it.
 */
package com.misaria.classloader.container.manager.exception;

public class MisaRiaContainerManagerException extends RuntimeException {
    public MisaRiaContainerManagerException(String message) {
        super(message);
    }

    public MisaRiaContainerManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
