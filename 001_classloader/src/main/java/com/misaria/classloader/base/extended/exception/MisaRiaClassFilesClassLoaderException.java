/*
 * An exception type that only forwards a message, or a message together with a cause, to the
 * matching MisaRiaBaseClassLoaderException constructor.
 */
package com.misaria.classloader.base.extended.exception;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;

public class MisaRiaClassFilesClassLoaderException extends MisaRiaBaseClassLoaderException {
    public MisaRiaClassFilesClassLoaderException(String message) {
        super(message);
    }

    public MisaRiaClassFilesClassLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
