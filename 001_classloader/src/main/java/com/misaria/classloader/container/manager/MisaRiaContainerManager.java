/*
 * Owns one container for each MisaRiaContainerType (classes, resources and URL lists) and hands
 * them out by type. The constructor fills the map, so getContainer finds a container for each of
 * the three enum values. Callers then share that container's state, and a clear through one caller
 * empties it for every other caller of this manager.
 */
package com.misaria.classloader.container.manager;

import com.misaria.classloader.container.impl.classes.MisaRiaClassContainerImpl;
import com.misaria.classloader.container.impl.resources.MisaRiaResourceContainerImpl;
import com.misaria.classloader.container.impl.url.MisaRiaURLContainerImpl;
import com.misaria.classloader.container.interfaces.MisaRiaContainer;
import com.misaria.classloader.container.manager.exception.MisaRiaContainerManagerException;
import com.misaria.classloader.container.type.MisaRiaContainerType;
import com.misaria.common.singleton.manager.annotation.MisaRiaSingleton;

import java.util.HashMap;
import java.util.Map;

@MisaRiaSingleton
public class MisaRiaContainerManager {

    private Map<MisaRiaContainerType, MisaRiaContainer> containerMap;

    public MisaRiaContainerManager() {
        initializeContainers();
    }

    /**
     * Each manager builds its own three containers, one per MisaRiaContainerType value.
     */
    private void initializeContainers() {
        containerMap = new HashMap<>();
        containerMap.put(MisaRiaContainerType.CLASS, new MisaRiaClassContainerImpl());
        containerMap.put(MisaRiaContainerType.RESOURCE, new MisaRiaResourceContainerImpl());
        containerMap.put(MisaRiaContainerType.URL, new MisaRiaURLContainerImpl());
    }

    /**
     * Returns the same instance on every call for a given type, so an add made through one caller
     * is visible to all others.
     */
    public MisaRiaContainer getContainer(MisaRiaContainerType misaRiaContainerType) throws MisaRiaContainerManagerException {
        MisaRiaContainer misaRiaContainer = containerMap.get(misaRiaContainerType);
        // Reached only for a null type or for a type with no put in initializeContainers, for
        // example a null type gives the message "factorynull for class loaders not found".
        if(misaRiaContainer == null)
            throw new MisaRiaContainerManagerException("factory"+ misaRiaContainerType + " for class loaders not found");
        return misaRiaContainer;
    }
}
