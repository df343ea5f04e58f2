/*
 * The two kinds of microservice that a configuration can name.
 */
package com.misaria.common.microservice.information.type;

public enum MisaRiaCommonMicroserviceType {
    NATIVE, SERVLET
}
