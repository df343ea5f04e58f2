package com.misaria.impl.util;

import com.misaria.impl.util.exception.MisaRiaUtilException;

/**
 * Helpers for class and resource names handed to the MisaRia class loaders.
 */
public class MisaRiaUtil {

    /**
     * Removes ISO control characters, for example "a.b\u0000C" gives "a.bC". A null name is refused
     * with the class of the loader that received it.
     */
    public static String removeControlCodeFromClassName(String name, ClassLoader classLoader) throws MisaRiaUtilException {
        if (name == null) {
            throw new MisaRiaUtilException("class name is null in class loader:" + classLoader.getClass().getName());
        }
        StringBuilder cleanName = new StringBuilder(name.length());
        for (char character : name.toCharArray()) {
            if (!Character.isISOControl(character)) {
                cleanName.append(character);
            }
        }
        return cleanName.toString();
    }

    /**
     * The part of the class name before the last dot, "" for a class in the default package.
     */
    public static String getPackageName(String className) {
        int lastDotIndex = className.lastIndexOf('.');
        return lastDotIndex < 0 ? "" : className.substring(0, lastDotIndex);
    }
}
