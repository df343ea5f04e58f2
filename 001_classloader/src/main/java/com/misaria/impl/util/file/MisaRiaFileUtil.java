/*
 * Wraps a path string in a File without touching the disk.
 */
package com.misaria.impl.util.file;

import java.io.File;

public class MisaRiaFileUtil {

    public static File getFileFromPath(String path) {
        return new File(path);
    }
}
