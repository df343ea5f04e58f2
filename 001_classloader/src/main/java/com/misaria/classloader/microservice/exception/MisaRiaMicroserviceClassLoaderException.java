/*
 * An exception type that adds no fields or logic and only forwards its message, and the cause when
 * given, to MisaRiaBaseClassLoaderException's matching constructor.
 */
package com.misaria.classloader.microservice.exception;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;

public class MisaRiaMicroserviceClassLoaderException extends MisaRiaBaseClassLoaderException {
    public MisaRiaMicroserviceClassLoaderException(String message) {
        super(message);
    }

    public MisaRiaMicroserviceClassLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
