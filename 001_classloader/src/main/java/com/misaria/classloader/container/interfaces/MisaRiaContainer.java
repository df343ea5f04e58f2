/*
 * A minimal string-keyed store contract: add a value, look one up, or empty the store.
 */
package com.misaria.classloader.container.interfaces;

public interface MisaRiaContainer {
    void add(String key, Object value);
    Object get(String key);
    void clear();
}
