/*
 * Holds the host file system's name separator, used for building paths.
 */
package com.misaria.impl.util.constants;

import java.io.File;

public class MisaRiaConstants {

    public static final String SYSTEM_FILE_SEP = File.separator;
}
