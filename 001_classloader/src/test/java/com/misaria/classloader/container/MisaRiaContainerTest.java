/*
 * Checks how the shared containers merge entries. A URL list added under an existing name goes in
 * front of the earlier list. When a class is added under a name its parent loader already added,
 * the later class replaces it, and the replacement is written to the later loader's warning log.
 */
package com.misaria.classloader.container;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.container.impl.url.MisaRiaURLContainerImpl;
import com.misaria.classloader.main.patch.MisaRiaMainServerPatchClassLoader;
import com.misaria.classloader.main.self.MisaRiaMainServerSelfClassLoader;
import com.misaria.classloader.test.MisaRiaTestServerHome;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import static com.misaria.classloader.test.MisaRiaTestServerHome.jar;
import static com.misaria.classloader.test.MisaRiaTestServerHome.prepare;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MisaRiaContainerTest {

    @Test
    void urlContainerPutsALaterListAheadOfTheEarlierOne() {
        MisaRiaURLContainerImpl urlContainer = new MisaRiaURLContainerImpl();
        urlContainer.add("name", new LinkedList<>(Arrays.asList("a", "b")));
        urlContainer.add("name", new LinkedList<>(Arrays.asList("c", "d")));

        // Trace: [a, b] is added first and [c, d] second under the same name, so the result is [c,
        // d, a, b].
        assertEquals(Arrays.asList("c", "d", "a", "b"), urlContainer.get("name"));
    }

    @Test
    void classAddedByALaterLoaderReplacesTheEarlierOneAndIsLoggedAsWarning() throws Exception {
        prepare();
        String source = "package p; public class Same { public String toString() { return \"%s\"; } }";
        jar("server-lib/self/same.jar", "p/Same.java", String.format(source, "self"));
        // Both jars hold p.Same, compiled from one template that differs only in the string
        // toString returns.
        jar("server-lib/patch/same.jar", "p/Same.java", String.format(source, "patch"));
        MisaRiaBaseClassLoader selfClassLoader = new MisaRiaMainServerSelfClassLoader(getClass().getClassLoader());
        MisaRiaBaseClassLoader patchClassLoader = new MisaRiaMainServerPatchClassLoader(selfClassLoader);
        selfClassLoader.initialize();
        // The self loader is the patch loader's parent and is initialized first, so the patch
        // jar's p.Same is the later addition.
        patchClassLoader.initialize();

        // the self loader defines the class from the shared container, which holds the patch's bytes now
        assertEquals("patch", selfClassLoader.reLoadClass("p.Same").newInstance().toString());
        // prepare gave the logger manager SERVER_HOME/logs, and the file takes its name from the
        // LoggerName constant of the patch loader's warnings.
        File warningLog = new File(MisaRiaTestServerHome.SERVER_HOME, "logs/CL_PATCH_WARNING.log");
        assertTrue(new String(Files.readAllBytes(warningLog.toPath()), "UTF-8")
                .contains("class:p.Same was previously added by parent class loader"));
    }
}
