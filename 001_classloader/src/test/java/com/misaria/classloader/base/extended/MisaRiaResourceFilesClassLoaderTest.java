/*
 * Checks that the main server resources loader serves a file under server-lib/resources by its
 * bare file name, whatever subfolder it is in. Lookups are expected to throw until initialize has
 * run.
 */
package com.misaria.classloader.base.extended;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;
import com.misaria.classloader.main.resources.MisaRiaMainServerResourcesClassLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URL;

import static com.misaria.classloader.test.MisaRiaTestServerHome.prepare;
import static com.misaria.classloader.test.MisaRiaTestServerHome.read;
import static com.misaria.classloader.test.MisaRiaTestServerHome.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MisaRiaResourceFilesClassLoaderTest {

    @BeforeAll
    static void writeResource() throws Exception {
        prepare();
        // The file sits two folders deep, in conf/sub, yet it is looked up as plain
        // app.properties.
        write("server-lib/resources", "conf/sub/app.properties", "key=value");
    }

    @Test
    void resourceInSubFolderIsFoundByItsBareNameOnlyAfterInitialize() throws Exception {
        MisaRiaResourceFilesClassLoader classLoader = new MisaRiaMainServerResourcesClassLoader(getClass().getClassLoader());
        // Before initialize, the lookup is expected to throw the base loader exception, not to
        // return null.
        assertThrows(MisaRiaBaseClassLoaderException.class, () -> classLoader.getResourceAsStream("app.properties"));

        classLoader.initialize();

        assertEquals("key=value", read(classLoader.getResourceAsStream("app.properties")));
        URL url = classLoader.getResource("app.properties");
        assertEquals("file", url.getProtocol());
        // getResource gives a file: URL to the real path of the file under the resources folder.
        assertTrue(url.getPath().endsWith("/server-lib/resources/conf/sub/app.properties"));
        // A null name also throws the base loader exception.
        assertThrows(MisaRiaBaseClassLoaderException.class, () -> classLoader.getResourceAsStream(null));
    }
}
