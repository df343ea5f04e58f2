/*
 * Checked exception declared by the manager's class loader initialization method, with an optional
 * cause.
 */
package com.misaria.classloader.manager.exception;

public class MisaRiaClassLoaderManagerException extends Exception {

    public MisaRiaClassLoaderManagerException(String msg) {
        super(msg);
    }

    public MisaRiaClassLoaderManagerException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
