package com.misaria.impl.util.os;

public class MisaRiaOSUtil {

    /**
     * The separator of entries in java.class.path: ";" on Windows, ":" elsewhere.
     */
    public static String getJarsSeparatorBasedOnOsType() {
        String osName = System.getProperty("os.name");
        return (osName != null && osName.startsWith("Windows")) ? ";" : ":";
    }
}
