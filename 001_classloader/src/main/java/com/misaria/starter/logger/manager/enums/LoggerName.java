package com.misaria.starter.logger.manager.enums;

/**
 * Each name is one log file, NAME.log, in the starter's log directory. Every class loader has a
 * logger and a warning logger.
 */
public enum LoggerName {
    CL_CONF, CL_CONF_WARNING,
    CL_RES, CL_RES_WARNING,
    CL_EXT, CL_EXT_WARNING,
    CL_SELF, CL_SELF_WARNING,
    CL_PATCH, CL_PATCH_WARNING,
    CL_THD_PRT_EXT, CL_THD_PRT_EXT_WARNING,
    CL_COMMON, CL_COMMON_WARNING,
    CL_MICROSERVICE_COMMON_RES, CL_MICROSERVICE_COMMON_RES_WARNING,
    CL_MICROSERVICE_NATIVE, CL_MICROSERVICE_NATIVE_WARNING
}
