/*
 * Keeps one LinkedList per file name and merges repeated adds so that the newest list's entries
 * end up in front of the older ones, in their own order.
 */
package com.misaria.classloader.container.impl.url;

import com.misaria.classloader.container.interfaces.MisaRiaContainer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MisaRiaURLContainerImpl implements MisaRiaContainer {
    private Map<String, Object> defaultMap = new HashMap<>();

    @Override
    public void add(String fileName, Object urlList) {
        // A name that is absent or mapped to null stores the given list object itself, so later
        // merges change the caller's list.
        if (defaultMap.get(fileName) == null) {
            defaultMap.put(fileName, urlList);
            return;
        }
        LinkedList oldLinkedList = (LinkedList) defaultMap.get(fileName);
        if (urlList != null) {
            LinkedList newLinkedList = (LinkedList) urlList;
            // This drains the passed list: with old [a,b] and new [c,d], the steps give [d,a,b]
            // and then [c,d,a,b], and new is left empty.
            while (!newLinkedList.isEmpty()){
                oldLinkedList.addFirst(newLinkedList.pollLast());
            }
        }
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
