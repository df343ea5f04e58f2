/*
 * Checks the class loader chains built for two microservices, a NATIVE one named shop and a
 * SERVLET one named web. Each chain is built as MisaRiaServerStarter builds it, then counted back
 * to the context class loader captured before the first build. The setup compiles a shop jar whose
 * class reads shop.properties through its own loader. The native test therefore shows that the jar
 * and that microservice's resources are reached through one chain.
 */
package com.misaria.classloader.manager;

import com.misaria.classloader.microservice.common.MisaRiaMicroserviceCommonResourcesClassLoader;
import com.misaria.classloader.microservice.jnative.MisaRiaMicroserviceNativeClassLoader;
import com.misaria.common.configuration.microservice.MisaRiaMicroserviceConfiguration;
import com.misaria.common.container.microservice.MisaRiaMicroserviceContainer;
import com.misaria.common.microservice.information.type.MisaRiaCommonMicroserviceType;
import com.misaria.singleton.manager.MisaRiaSingletonManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.Callable;

import static com.misaria.classloader.test.MisaRiaTestServerHome.jar;
import static com.misaria.classloader.test.MisaRiaTestServerHome.prepare;
import static com.misaria.classloader.test.MisaRiaTestServerHome.read;
import static com.misaria.classloader.test.MisaRiaTestServerHome.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MisaRiaClassLoaderManagerMicroserviceTest {

    private static ClassLoader contextClassLoader;

    @BeforeAll
    static void writeMicroservices() throws Exception {
        prepare();
        // This is captured before any chain exists, because each build sets the thread's context
        // loader to the chain's last loader; chainLength stops here and each build restores it
        // first.
        contextClassLoader = Thread.currentThread().getContextClassLoader();
        // Shop.call reads the first line of shop.properties through the loader that defined Shop,
        // so the call succeeds only if that loader or one of its parents sees
        // microservices/shop/resources.
        jar("microservices/shop/lib/shop.jar", "shop/Shop.java", "package shop; public class Shop implements java.util.concurrent.Callable<String> {"
                + " public String call() throws Exception { java.io.InputStream in = getClass().getClassLoader().getResourceAsStream(\"shop.properties\");"
                + " return new java.io.BufferedReader(new java.io.InputStreamReader(in, \"UTF-8\")).readLine(); } }");
        write("microservices/shop/resources", "shop.properties", "currency=EUR");
        // Each microservice has its own resources folder, named after the microservice.
        write("microservices/web/resources", "web.properties", "context=/web");
    }

    /**
     * Builds and initializes the chain of the microservice as the starter does.
     */
    private static ClassLoader initializeMicroserviceChain(String microserviceName, MisaRiaCommonMicroserviceType type) throws Exception {
        // The previous test left its last loader as the context loader; restoring the captured one
        // roots the new chain where chainLength expects it.
        Thread.currentThread().setContextClassLoader(contextClassLoader);
        MisaRiaMicroserviceContainer.getInstance().setMisaRiaMicroserviceConfiguration(
                new MisaRiaMicroserviceConfiguration(microserviceName, type));
        // The true argument selects the microservice chain, so the configuration is set on the
        // container first; MisaRiaClassLoaderManagerTest expects this constructor to throw without
        // it.
        MisaRiaClassLoaderManager misaRiaClassLoaderManager = new MisaRiaClassLoaderManager(true);
        MisaRiaSingletonManager.registerInstanceObject("misaRiaClassLoaderManager", misaRiaClassLoaderManager);
        return misaRiaClassLoaderManager.doInitializeClassLoadersSequenceAndSetClassLoaderToCurrentThread();
    }

    /**
     * Counts the loaders from the given one up to, but not including, the captured root: a last
     * loader with seven loaders between it and the root gives 8.
     */
    private static int chainLength(ClassLoader classLoader) {
        int length = 0;
        for (; classLoader != contextClassLoader; classLoader = classLoader.getParent()) {
            length++;
        }
        return length;
    }

    @Test
    void nativeChainHasEightLoadersAndRunsTheMicroserviceJar() throws Exception {
        ClassLoader lastClassLoader = initializeMicroserviceChain("shop", MisaRiaCommonMicroserviceType.NATIVE);

        assertEquals(8, chainLength(lastClassLoader));
        assertEquals(MisaRiaMicroserviceNativeClassLoader.class, lastClassLoader.getClass());
        // In the native chain, the loader of the microservice's jar sits directly above the
        // microservice common resources loader.
        assertEquals(MisaRiaMicroserviceCommonResourcesClassLoader.class, lastClassLoader.getParent().getClass());
        Class<?> shop = Class.forName("shop.Shop", true, lastClassLoader);
        assertEquals("currency=EUR", ((Callable<?>) shop.newInstance()).call());
    }

    @Test
    void servletChainHasSevenLoadersTheLastTheMicroserviceCommonResources() throws Exception {
        ClassLoader lastClassLoader = initializeMicroserviceChain("web", MisaRiaCommonMicroserviceType.SERVLET);

        // The SERVLET chain is one loader shorter: it ends at the common resources loader, with no
        // native loader on top.
        assertEquals(7, chainLength(lastClassLoader));
        assertEquals(MisaRiaMicroserviceCommonResourcesClassLoader.class, lastClassLoader.getClass());
        assertEquals("context=/web", read(lastClassLoader.getResourceAsStream("web.properties")));
    }
}
