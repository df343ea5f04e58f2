/*
 * Checks the main server chain built by MisaRiaClassLoaderManager(false). Its six loaders must
 * stand in type order going up from the context loader, and the last one becomes both the thread's
 * context loader and the system container's loader. Classes must also resolve across loaders. The
 * one-time setup packs jars into server-lib external, common, self and patch. App in the self jar
 * calls into Ext and Common, and a class named Same is in both the self and the patch jar so the
 * patch copy can be seen to win.
 */
package com.misaria.classloader.manager;

import com.misaria.classloader.main.common.MisaRiaMainServerCommonClassLoader;
import com.misaria.classloader.main.external.MisaRiaMainServerExternalClassLoader;
import com.misaria.classloader.main.patch.MisaRiaMainServerPatchClassLoader;
import com.misaria.classloader.main.resources.MisaRiaMainServerResourcesClassLoader;
import com.misaria.classloader.main.self.MisaRiaMainServerSelfClassLoader;
import com.misaria.classloader.main.thirdpartytextension.MisaRiaMainServerThirdPartyExtensionClassLoader;
import com.misaria.common.container.system.MisaRiaSystemContainer;
import com.misaria.singleton.manager.MisaRiaSingletonManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.misaria.classloader.test.MisaRiaTestServerHome.jar;
import static com.misaria.classloader.test.MisaRiaTestServerHome.prepare;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MisaRiaClassLoaderManagerTest {

    private static ClassLoader contextClassLoader;
    private static ClassLoader lastClassLoader;

    /**
     * Builds the main server chain as the starter does, over a self jar that uses classes of an
     * external and a common jar, and a patch jar that replaces one of the self jar's classes.
     */
    @BeforeAll
    static void initializeMainServerChain() throws Exception {
        prepare();
        String same = "package p; public class Same { public String toString() { return \"%s\"; } }";
        // Ext and Common are compiled before App, so write puts their output folders on App's
        // compile class path; the order of these jar calls matters.
        jar("server-lib/external/ext.jar", "ext/Ext.java", "package ext; public class Ext { public static String name() { return \"ext\"; } }");
        jar("server-lib/common/common.jar", "common/Common.java", "package common; public class Common { public static String name() { return \"common\"; } }");
        jar("server-lib/self/app.jar", "app/App.java", "package app; public class App implements java.util.concurrent.Callable<String> {"
                + " public String call() { return ext.Ext.name() + \"+\" + common.Common.name(); } }",
                "p/Same.java", String.format(same, "self"));
        // Same comes from the same template as the self copy and differs only in the returned
        // string, so toString shows which copy won.
        jar("server-lib/patch/patch.jar", "p/Same.java", String.format(same, "patch"));

        // This is captured before the chain is built, because building replaces the thread's
        // context loader; it marks where walks up the chain stop.
        contextClassLoader = Thread.currentThread().getContextClassLoader();
        MisaRiaClassLoaderManager misaRiaClassLoaderManager = new MisaRiaClassLoaderManager(false);
        MisaRiaSingletonManager.registerInstanceObject("misaRiaClassLoaderManager", misaRiaClassLoaderManager);
        lastClassLoader = misaRiaClassLoaderManager.doInitializeClassLoadersSequenceAndSetClassLoaderToCurrentThread();
    }

    @Test
    void mainServerChainHasTheSixLoadersInTypeOrderAndRunsTheSelfJar() throws Exception {
        List<Class<?>> chain = new ArrayList<>();
        ClassLoader classLoader = lastClassLoader;
        // The walk goes from the last loader up to the captured root, inserting at the front so
        // the list reads root-first, with resources first and common last.
        for (; classLoader != contextClassLoader; classLoader = classLoader.getParent()) {
            chain.add(0, classLoader.getClass());
        }
        assertEquals(Arrays.asList(MisaRiaMainServerResourcesClassLoader.class, MisaRiaMainServerExternalClassLoader.class,
                MisaRiaMainServerSelfClassLoader.class, MisaRiaMainServerPatchClassLoader.class,
                MisaRiaMainServerThirdPartyExtensionClassLoader.class, MisaRiaMainServerCommonClassLoader.class), chain);
        // The last loader must be the one installed as the context loader and held by the system
        // container.
        assertSame(lastClassLoader, Thread.currentThread().getContextClassLoader());
        assertSame(lastClassLoader, MisaRiaSystemContainer.getInstance().getClassLoader());

        Class<?> app = Class.forName("app.App", true, lastClassLoader);
        // App is expected to be defined by the self loader, and its call must reach Ext from the
        // external jar and Common from the common jar, which gives ext+common.
        assertEquals(MisaRiaMainServerSelfClassLoader.class, app.getClassLoader().getClass());
        assertEquals("ext+common", ((Callable<?>) app.newInstance()).call());
    }

    @Test
    void patchClassWinsOverTheSelfClassOfTheSameName() throws Exception {
        // Through the last loader, p.Same must come from the patch jar, as in
        // MisaRiaContainerTest, where the later loader's class replaces the earlier one.
        assertEquals("patch", Class.forName("p.Same", true, lastClassLoader).newInstance().toString());
    }

    @Test
    void classInNoLoaderIsNotFound() {
        // A name found in none of the jars must end in ClassNotFoundException from loadClass.
        assertThrows(ClassNotFoundException.class, () -> lastClassLoader.loadClass("no.such.Clazz"));
    }

    @Test
    void microserviceManagerWithoutConfigurationIsRefused() {
        // With no microservice configuration set, the microservice form of the manager is expected
        // to refuse construction with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new MisaRiaClassLoaderManager(true));
    }
}
