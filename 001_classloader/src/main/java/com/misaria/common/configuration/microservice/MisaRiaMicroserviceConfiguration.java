/*
 * An immutable pair of a microservice name and its type, set once through the constructor. The
 * class loaders use the name as a folder under microservices, so it ends up inside a file path.
 */
package com.misaria.common.configuration.microservice;

import com.misaria.common.microservice.information.type.MisaRiaCommonMicroserviceType;

/**
 * The microservice to run: its name, which is also its folder under microservices, and its type.
 */
public class MisaRiaMicroserviceConfiguration {

    /**
     * Stored as given, with no null check.
     */
    private final String microserviceName;
    private final MisaRiaCommonMicroserviceType misaRiaCommonMicroserviceType;

    public MisaRiaMicroserviceConfiguration(String microserviceName, MisaRiaCommonMicroserviceType misaRiaCommonMicroserviceType) {
        this.microserviceName = microserviceName;
        this.misaRiaCommonMicroserviceType = misaRiaCommonMicroserviceType;
    }

    public String getMicroserviceName() {
        return microserviceName;
    }

    public MisaRiaCommonMicroserviceType getMisaRiaCommonMicroserviceType() {
        return misaRiaCommonMicroserviceType;
    }
}
