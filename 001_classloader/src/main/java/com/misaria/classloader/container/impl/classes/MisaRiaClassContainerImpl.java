/*
 * A string-keyed store backed by a HashMap where add overwrites any earlier value for the same
 * key, get returns null for an absent key, and clear removes everything.
 */
package com.misaria.classloader.container.impl.classes;

import com.misaria.classloader.container.interfaces.MisaRiaContainer;

import java.util.HashMap;
import java.util.Map;

public class MisaRiaClassContainerImpl implements MisaRiaContainer {
    private Map<String, Object> defaultMap = new HashMap<>();

    @Override
    public void add(String key, Object value) {
        defaultMap.put(key, value);
    }

    @Override
    public Object get(String key) {
        return defaultMap.get(key);
    }

    @Override
    public void clear() {
        defaultMap.clear();
    }
}
