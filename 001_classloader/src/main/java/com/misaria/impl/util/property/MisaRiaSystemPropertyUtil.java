/*
 * Passes straight through to JVM-wide system properties, so setProperty affects every later
 * reader.
 */
package com.misaria.impl.util.property;

public class MisaRiaSystemPropertyUtil {

    public static String getProperty(String key) {
        return System.getProperty(key);
    }

    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
    }
}
