/*
 * Checks that the two configuration class loaders, the main server's and the server's, define the
 * classes compiled into server-lib/configuration themselves. The one-time setup compiles a source
 * straight into that folder. It also compiles a second class elsewhere and links its package
 * folder in. The test then initializes each loader, loads both classes by name and looks at which
 * loader defined them.
 */
package com.misaria.classloader.base.extended;

import com.misaria.classloader.main.configuration.MisaRiaMainServerConfigurationClassLoader;
import com.misaria.classloader.server.configuration.MisaRiaServerConfigurationClassLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static com.misaria.classloader.test.MisaRiaTestServerHome.SERVER_HOME;
import static com.misaria.classloader.test.MisaRiaTestServerHome.prepare;
import static com.misaria.classloader.test.MisaRiaTestServerHome.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MisaRiaClassFilesClassLoaderTest {

    @BeforeAll
    static void writeConfigurationClass() throws Exception {
        prepare();
        // write compiles this source with the configuration folder as its output, so
        // conf/Settings.class sits in the loader's folder and not on the test class path.
        write("server-lib/configuration", "conf/Settings.java",
                "package conf; public class Settings { public String toString() { return \"settings\"; } }");
        File linked = write("build/linked", "linked/Linked.java", "package linked; public class Linked {}");
        // The link points at build/linked/linked, so the class file's path under the configuration
        // folder is linked/Linked.class, which matches its package name.
        Files.createSymbolicLink(new File(SERVER_HOME, "server-lib/configuration/linked").toPath(),
                new File(linked, "linked").toPath());
    }

    @Test
    void configurationLoadersDefineTheClassFilesOfServerLibConfiguration() throws Exception {
        for (MisaRiaClassFilesClassLoader classLoader : new MisaRiaClassFilesClassLoader[]{
                new MisaRiaMainServerConfigurationClassLoader(getClass().getClassLoader()),
                new MisaRiaServerConfigurationClassLoader(getClass().getClassLoader())}) {
            // Each loader is initialized before any class is asked of it.
            classLoader.initialize();

            Class<?> settings = classLoader.reLoadClass("conf.Settings");

            // Only the loader can have defined this class, because its parent is the test class
            // loader, which does not see the server home.
            assertSame(classLoader, settings.getClassLoader());
            assertEquals("settings", settings.newInstance().toString());
            // A name with no class file is expected to throw ClassNotFoundException rather than
            // return null.
            assertThrows(ClassNotFoundException.class, () -> classLoader.reLoadClass("conf.Missing"));
            // a folder linked into the configuration folder keeps the class names under it
            assertSame(classLoader, classLoader.reLoadClass("linked.Linked").getClassLoader());
            assertTrue(classLoader.getFilenameFilter().accept(new File(classLoader.getDirectoryPath()), "Settings.class"));
        }
    }
}
