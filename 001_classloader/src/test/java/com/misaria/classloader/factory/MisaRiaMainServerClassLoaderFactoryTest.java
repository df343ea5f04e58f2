/*
 * Checks the two factories that share the simple name MisaRiaMainServerClassLoaderFactory, one in
 * factory.main and one in factory.server. For each index i, each factory's type at index i of its
 * own getMisaRiaMainServerClassLoaderTypes() array must create the loader class at index i of the
 * list below, with the given parent.
 */
package com.misaria.classloader.factory;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.main.common.MisaRiaMainServerCommonClassLoader;
import com.misaria.classloader.main.external.MisaRiaMainServerExternalClassLoader;
import com.misaria.classloader.main.patch.MisaRiaMainServerPatchClassLoader;
import com.misaria.classloader.main.resources.MisaRiaMainServerResourcesClassLoader;
import com.misaria.classloader.main.self.MisaRiaMainServerSelfClassLoader;
import com.misaria.classloader.main.thirdpartytextension.MisaRiaMainServerThirdPartyExtensionClassLoader;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class MisaRiaMainServerClassLoaderFactoryTest {

    /**
     * Index i here must match index i of both factories' type arrays; the list has six entries, so
     * the loop checks only the first six types.
     */
    private static final List<Class<?>> LOADER_CLASSES_IN_TYPE_ORDER = Arrays.<Class<?>>asList(
            MisaRiaMainServerResourcesClassLoader.class, MisaRiaMainServerExternalClassLoader.class,
            MisaRiaMainServerSelfClassLoader.class, MisaRiaMainServerPatchClassLoader.class,
            MisaRiaMainServerThirdPartyExtensionClassLoader.class, MisaRiaMainServerCommonClassLoader.class);

    @Test
    void bothFactoriesGiveTheLoaderOfEachTypeWithTheGivenParent() throws Exception {
        ClassLoader parent = getClass().getClassLoader();
        // Fully qualified names are needed because both factory classes share one simple name.
        com.misaria.classloader.factory.main.MisaRiaMainServerClassLoaderFactory mainFactory =
                new com.misaria.classloader.factory.main.MisaRiaMainServerClassLoaderFactory();
        com.misaria.classloader.factory.server.MisaRiaMainServerClassLoaderFactory serverFactory =
                new com.misaria.classloader.factory.server.MisaRiaMainServerClassLoaderFactory();

        for (int i = 0; i < LOADER_CLASSES_IN_TYPE_ORDER.size(); i++) {
            MisaRiaBaseClassLoader fromMain = mainFactory.createClassLoader(parent,
                    mainFactory.getMisaRiaMainServerClassLoaderTypes()[i]);
            MisaRiaBaseClassLoader fromServer = serverFactory.createClassLoader(parent,
                    serverFactory.getMisaRiaMainServerClassLoaderTypes()[i]);

            assertEquals(LOADER_CLASSES_IN_TYPE_ORDER.get(i), fromMain.getClass());
            assertEquals(LOADER_CLASSES_IN_TYPE_ORDER.get(i), fromServer.getClass());
            // The factory must hand the given parent straight to the new loader, which assertSame
            // checks by identity.
            assertSame(parent, fromMain.getParent());
            assertSame(parent, fromServer.getParent());
        }
    }
}
