/*
 * Tests the jar class loaders over jars built under the test server home. The external loader
 * reads server-lib/external, which holds a top-level jar, a jar in a subfolder and a .zip archive.
 * The patch loader reads a folder holding a .jar file that is not an archive. Each test builds a
 * loader with the test class loader as parent and initializes it. It then checks classes,
 * resources and the java.class.path system property, which initialize is expected to extend.
 */
package com.misaria.classloader.base.extended;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;
import com.misaria.classloader.main.external.MisaRiaMainServerExternalClassLoader;
import com.misaria.classloader.main.patch.MisaRiaMainServerPatchClassLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import static com.misaria.classloader.test.MisaRiaTestServerHome.jar;
import static com.misaria.classloader.test.MisaRiaTestServerHome.prepare;
import static com.misaria.classloader.test.MisaRiaTestServerHome.read;
import static com.misaria.classloader.test.MisaRiaTestServerHome.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MisaRiaJarFilesClassLoaderTest {

    private static File topLevelJar;
    private static File subFolderJar;

    @BeforeAll
    static void writeJars() throws Exception {
        prepare();
        // Both jars carry shared.txt with different content, so the resource checks can tell which
        // jar answered.
        topLevelJar = jar("server-lib/external/a.jar", "a/A.java", "package a; public class A {}",
                "shared.txt", "from a");
        subFolderJar = jar("server-lib/external/sub/b.jar", "b/B.java", "package b; public class B {}",
                "shared.txt", "from b");
        // c.zip is a real archive but has no .jar name, and its class is expected to stay
        // unloadable.
        jar("server-lib/external/c.zip", "c/C.java", "package c; public class C {}");
        // This entry has no .java name, so write stores the text as it is and broken.jar is not a
        // zip archive.
        write("server-lib/patch", "broken.jar", "not a zip file");
    }

    @Test
    void jarLoaderDefinesTheClassesAndFindsTheResourcesOfAllItsJars() throws Exception {
        MisaRiaJarFilesClassLoader classLoader = new MisaRiaMainServerExternalClassLoader(getClass().getClassLoader());
        classLoader.initialize();

        assertSame(classLoader, classLoader.reLoadClass("a.A").getClassLoader());
        assertSame(classLoader, classLoader.reLoadClass("b.B").getClassLoader());
        assertThrows(ClassNotFoundException.class, () -> classLoader.reLoadClass("c.C"));

        List<URL> urls = Collections.list(classLoader.getResources("shared.txt"));
        // One URL is expected for each jar holding shared.txt, both of them jar: URLs.
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).toString().startsWith("jar:") && urls.get(1).toString().startsWith("jar:"));
        assertEquals(urls.get(0), classLoader.getResource("shared.txt"));
        // The test does not fix the order of the two jars, so the expected text follows whichever
        // jar getResources listed first; getResource and getResourceAsStream must agree with that
        // first entry.
        String expected = urls.get(0).toString().contains("a.jar!") ? "from a" : "from b";
        assertEquals(expected, read(classLoader.getResourceAsStream("shared.txt")));

        String classPath = System.getProperty("java.class.path");
        // The top-level jar is expected on java.class.path by its canonical path, but the jar in
        // sub/ is not, though the loader still defines its class.
        assertTrue(classPath.contains(topLevelJar.getCanonicalPath()));
        assertFalse(classPath.contains(subFolderJar.getCanonicalPath()));
    }

    @Test
    void jarInAFolderWithASpaceGoesOnTheClassPathAsItsPlainPath() throws Exception {
        File spacedJar = jar("folder with space/d.jar", "d/D.java", "package d; public class D {}");
        // This anonymous subclass points the loader at the folder with the space and otherwise
        // behaves as the external loader.
        MisaRiaJarFilesClassLoader classLoader = new MisaRiaMainServerExternalClassLoader(getClass().getClassLoader()) {
            @Override
            public String getDirectoryPath() {
                return spacedJar.getParent();
            }
        };
        classLoader.initialize();

        // The path must appear with its literal space, as getAbsolutePath gives it, not in
        // URL-encoded form.
        assertTrue(System.getProperty("java.class.path").contains(spacedJar.getAbsolutePath()));
    }

    @Test
    void jarThatCanNotBeOpenedFailsInitializeAfterItsRetries() {
        MisaRiaJarFilesClassLoader classLoader = new MisaRiaMainServerPatchClassLoader(getClass().getClassLoader());

        // The only jar in the patch folder cannot be opened as an archive, so initialize is
        // expected to end in the base loader exception.
        assertThrows(MisaRiaBaseClassLoaderException.class, classLoader::initialize);
    }
}
