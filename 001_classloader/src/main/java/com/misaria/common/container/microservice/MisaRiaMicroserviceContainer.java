/*
 * A process-wide holder, reached through getInstance, for the one microservice configuration. It
 * stays null until setMisaRiaMicroserviceConfiguration is called, and a later call replaces it.
 */
package com.misaria.common.container.microservice;

import com.misaria.common.configuration.microservice.MisaRiaMicroserviceConfiguration;

/**
 * Holds the configuration of the microservice this server runs, null for the main server.
 */
public class MisaRiaMicroserviceContainer {

    private static final MisaRiaMicroserviceContainer INSTANCE = new MisaRiaMicroserviceContainer();

    /**
     * Volatile, so that a configuration set on the starting thread is seen by class loaders that
     * read it on other threads.
     */
    private volatile MisaRiaMicroserviceConfiguration misaRiaMicroserviceConfiguration;

    public static MisaRiaMicroserviceContainer getInstance() {
        return INSTANCE;
    }

    public MisaRiaMicroserviceConfiguration getMisaRiaMicroserviceConfiguration() {
        return misaRiaMicroserviceConfiguration;
    }

    public void setMisaRiaMicroserviceConfiguration(MisaRiaMicroserviceConfiguration misaRiaMicroserviceConfiguration) {
        this.misaRiaMicroserviceConfiguration = misaRiaMicroserviceConfiguration;
    }
}
