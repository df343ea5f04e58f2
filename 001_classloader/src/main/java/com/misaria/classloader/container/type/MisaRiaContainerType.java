package com.misaria.classloader.container.type;

/**
 * Each value keys exactly one container in MisaRiaContainerManager's map.
 */
public enum MisaRiaContainerType {
    CLASS,RESOURCE,URL
}
