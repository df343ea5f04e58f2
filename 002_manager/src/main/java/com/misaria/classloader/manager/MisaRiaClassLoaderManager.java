/*
 * Builds a chain of class loaders in which each new loader's parent is the one built just before
 * it, then initializes them and makes the last one the current thread's context class loader. The
 * constructor only chooses which chain to build: the main server chain when not a microservice,
 * otherwise the chain for the microservice type in the microservice configuration. The chain
 * itself is built in postCreate, once the factory fields are injected. Both microservice chains
 * start with the full main server chain and add their own loaders after its last loader.
 * doInitializeClassLoadersSequenceAndSetClassLoaderToCurrentThread must run after postCreate,
 * because it walks the list that postCreate stores.
 */
package com.misaria.classloader.manager;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.manager.exception.MisaRiaClassLoaderManagerException;
import com.misaria.classloader.manager.factory.main.MisaRiaMainServerClassLoaderFactory;
import com.misaria.classloader.manager.factory.main.MisaRiaMainServerClassLoaderFactory.MisaRiaMainServerClassLoaderType;
import com.misaria.classloader.manager.factory.microservice.jnative.MisaRiaMicroserviceNativeClassLoaderFactory;
import com.misaria.classloader.manager.factory.microservice.jnative.MisaRiaMicroserviceNativeClassLoaderFactory.MisaRiaMicroserviceNativeClassLoaderType;
import com.misaria.classloader.manager.factory.microservice.servlet.MisaRiaMicroserviceServletClassLoaderFactory;
import com.misaria.classloader.manager.factory.microservice.servlet.MisaRiaMicroserviceServletClassLoaderFactory.MisaRiaMicroserviceServletClassLoaderType;
import com.misaria.common.configuration.microservice.MisaRiaMicroserviceConfiguration;
import com.misaria.common.container.microservice.MisaRiaMicroserviceContainer;
import com.misaria.common.container.system.MisaRiaSystemContainer;
import com.misaria.common.microservice.information.type.MisaRiaCommonMicroserviceType;
import com.misaria.common.singleton.manager.annotation.MisaRiaInject;
import com.misaria.common.singleton.manager.annotation.MisaRiaPostCreateInit;
import com.misaria.common.singleton.manager.annotation.MisaRiaSingleton;
import com.misaria.starter.logger.manager.base.MisaRiaStarterLoggerManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Class is responsible for creating proper class loader hierarchy based on microservice type and prepare
 * that array for initialization.
 */
@MisaRiaSingleton(externallyProduced = true)
public class MisaRiaClassLoaderManager {

    @MisaRiaInject(name = "serverStarterLoggerContainer")
    private MisaRiaStarterLoggerManager misaRiaStarterLoggerManager;

    /**
     * Supplies the six main server loader types and builds each loader; every chain needs it,
     * since both microservice chains start from the main server chain.
     */
    @MisaRiaInject
    private MisaRiaMainServerClassLoaderFactory misaRiaMainServerClassLoaderFactory;

    /**
     * Used only when the configured microservice type is NATIVE.
     */
    @MisaRiaInject
    private MisaRiaMicroserviceNativeClassLoaderFactory misaRiaMicroserviceNativeClassLoaderFactory;

    /**
     * Used only when the configured microservice type is SERVLET.
     */
    @MisaRiaInject
    private MisaRiaMicroserviceServletClassLoaderFactory misaRiaMicroserviceServletClassLoaderFactory;

    /**
     * Chosen in the constructor and called from postCreate; building is deferred because the
     * injected factory fields are still null while the constructor runs.
     */
    private PostCreateFunction postCreateFunction;
    /**
     * Ordered from the root loader, whose parent is the context class loader, to the leaf, and
     * each entry is the parent of the one after it; it is null until postCreate runs.
     */
    private List<MisaRiaBaseClassLoader> misaRiaBaseClassLoaderList;

    /**
     * With isMicroservice false, the microservice container is never read.
     */
    public MisaRiaClassLoaderManager(boolean isMicroservice) {
        if (isMicroservice) {
            MisaRiaMicroserviceContainer misaRiaMicroserviceContainer =
                    MisaRiaMicroserviceContainer.getInstance();
            MisaRiaMicroserviceConfiguration misaRiaMicroserviceConfiguration =
                    misaRiaMicroserviceContainer.getMisaRiaMicroserviceConfiguration();

            // Both checks throw before any function is chosen, so a bad microservice configuration
            // fails at construction rather than later in postCreate.
            if (misaRiaMicroserviceConfiguration == null) {
                throw new IllegalStateException("microservice configuration is null, maybe microservice was not " +
                        "loaded properly");
            }

            MisaRiaCommonMicroserviceType misaRiaCommonMicroserviceType =
                    misaRiaMicroserviceConfiguration.getMisaRiaCommonMicroserviceType();

            if (misaRiaCommonMicroserviceType == null) {
                throw new IllegalArgumentException("can not find microservice type because configuration is null");
            }

            // The anonymous classes call this manager's private prepare methods, so the chain is
            // built with this instance's injected factories when postCreate invokes them.
            switch (misaRiaCommonMicroserviceType) {
                case NATIVE:
                    postCreateFunction = new PostCreateFunction() {
                        @Override
                        public LinkedList<MisaRiaBaseClassLoader> getMisaRiaBaseClassLoaderList() {
                            return prepareMicroserviceNativeClassLoaderList();
                        }
                    };
                    break;
                case SERVLET:
                    postCreateFunction = new PostCreateFunction() {
                        @Override
                        public LinkedList<MisaRiaBaseClassLoader> getMisaRiaBaseClassLoaderList() {
                            return prepareMicroserviceServletClassLoaderList();
                        }
                    };
                    break;
            }
        } else {
            postCreateFunction = new PostCreateFunction() {
                @Override
                public LinkedList<MisaRiaBaseClassLoader> getMisaRiaBaseClassLoaderList() {
                    return prepareMainServerClassLoaderList();
                }
            };

        }
    }

    /**
     * Runs the function picked in the constructor and keeps its result; a second call builds and
     * stores a completely new chain of loaders.
     */
    @MisaRiaPostCreateInit
    public void postCreate() {
        this.misaRiaBaseClassLoaderList = postCreateFunction.getMisaRiaBaseClassLoaderList();
    }

    /**
     * Example: with context class loader C, A_RES gets parent C, B_EXT gets parent A_RES, and so
     * on up to F_COMMON, whose parent is E_THD_PRT_EXT; the returned list holds these six in that
     * order.
     */
    private LinkedList<MisaRiaBaseClassLoader> prepareMainServerClassLoaderList() throws IllegalStateException {
        // Holds first the context class loader and then each new MisaRiaBaseClassLoader, which the
        // cast in the loop relies on.
        ClassLoader parentClassLoader = Thread.currentThread().getContextClassLoader();
        try {

            MisaRiaMainServerClassLoaderType[] types =
                    misaRiaMainServerClassLoaderFactory.getMisaRiaMainServerClassLoaderTypes();
            LinkedList<MisaRiaBaseClassLoader> mainServerMisaRiaClassLoaderList = new LinkedList<>();

            for (MisaRiaMainServerClassLoaderType type : types) {
                parentClassLoader = misaRiaMainServerClassLoaderFactory.createClassLoader(
                        parentClassLoader, type);
                mainServerMisaRiaClassLoaderList.addLast((MisaRiaBaseClassLoader) parentClassLoader);
            }

            return mainServerMisaRiaClassLoaderList;
        } catch (Exception e) {
            // Any failure, including the reflective exceptions the factory declares, is rethrown
            // as an unchecked IllegalStateException with the cause kept.
            throw new IllegalStateException("an unexpected error occurred during creating main server`s " +
                    "class loader array caused by:", e);
        }
    }

    private LinkedList<MisaRiaBaseClassLoader> prepareMicroserviceNativeClassLoaderList() throws IllegalStateException {
        // Called outside the try block, so its own IllegalStateException passes through as is
        // instead of being wrapped a second time.
        LinkedList<MisaRiaBaseClassLoader> microserviceNativeClassLoaderList = this.prepareMainServerClassLoaderList();

        // The last main server loader becomes the parent of the first native loader, which links
        // the two chains; with the current enums the list ends with eight loaders, the native
        // application loader last.
        ClassLoader parentClassLoader = microserviceNativeClassLoaderList.getLast();

        try {
            MisaRiaMicroserviceNativeClassLoaderType[] types =
                    misaRiaMicroserviceNativeClassLoaderFactory.getMisaRiaMicroserviceNativeClassLoaderTypes();

            for (MisaRiaMicroserviceNativeClassLoaderType type : types) {
                parentClassLoader = misaRiaMicroserviceNativeClassLoaderFactory.createClassLoader(
                        parentClassLoader, type);
                microserviceNativeClassLoaderList.addLast((MisaRiaBaseClassLoader) parentClassLoader);
            }

            return microserviceNativeClassLoaderList;
        } catch (Exception e) {
            throw new IllegalStateException("an unexpected error occurred during creating application`s " +
                    "class loader array caused by:", e);
        }
    }

    private LinkedList<MisaRiaBaseClassLoader> prepareMicroserviceServletClassLoaderList() throws IllegalStateException {
        // Same layering as the native chain: the main server list comes first, and servlet loaders
        // are appended after its last entry.
        LinkedList<MisaRiaBaseClassLoader> microserviceServletClassLoaderList = this.prepareMainServerClassLoaderList();

        ClassLoader parentClassLoader = microserviceServletClassLoaderList.getLast();

        try {
            MisaRiaMicroserviceServletClassLoaderType[] types =
                    misaRiaMicroserviceServletClassLoaderFactory.getMisaRiaMicroserviceServletClassLoaderTypes();

            for (MisaRiaMicroserviceServletClassLoaderType type : types) {
                parentClassLoader = misaRiaMicroserviceServletClassLoaderFactory.createClassLoader(
                        parentClassLoader, type);
                microserviceServletClassLoaderList.addLast((MisaRiaBaseClassLoader) parentClassLoader);
            }

            return microserviceServletClassLoaderList;
        } catch (Exception e) {
            throw new IllegalStateException("an unexpected error occurred during creating application`s " +
                    "class loader array caused by:", e);
        }
    }

    /**
     * Initialize all class loader in array one by one and set the last one as current working.
     *
     * @return last initialized {@link ClassLoader}
     */
    public ClassLoader doInitializeClassLoadersSequenceAndSetClassLoaderToCurrentThread()
            throws MisaRiaClassLoaderManagerException {
        // Stays null only if the list is empty, which cannot happen because every chain starts
        // with the six main server loaders.
        MisaRiaBaseClassLoader misaRiaBaseClassLoader = null;

        // Initializes in list order from root to leaf, so each loader is initialized after its
        // parent; if postCreate has not run, the list is null and this throws
        // NullPointerException.
        for (MisaRiaBaseClassLoader classLoader : misaRiaBaseClassLoaderList) {
            classLoader.initialize();
            misaRiaBaseClassLoader = classLoader;
        }

        // Only the leaf, the last loader initialized, becomes the context class loader, and only
        // for the calling thread.
        Thread.currentThread().setContextClassLoader(misaRiaBaseClassLoader);

        // fill system container with class loader information
        MisaRiaSystemContainer misaRiaSystemContainer = MisaRiaSystemContainer.getInstance();
        // The same leaf loader is also stored in the shared system container instance.
        misaRiaSystemContainer.setClassLoader(misaRiaBaseClassLoader);

        return misaRiaBaseClassLoader;
    }

    /**
     * Holds the constructor's deferred choice of chain builder; each implementation builds and
     * returns a new list on every call.
     */
    interface PostCreateFunction {
        LinkedList<MisaRiaBaseClassLoader> getMisaRiaBaseClassLoaderList();
    }
}
