package com.misaria.common.singleton.manager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A class with one instance, kept by MisaRiaSingletonManager. An externally produced one is created
 * by the starter and registered, never created by the manager.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MisaRiaSingleton {
    boolean externallyProduced() default false;
}
