/*
 * Uses the same reflective pattern as the main server factory, here for the two loaders appended
 * after the main server chain of a native microservice. The common resources loader comes first,
 * and the native application loader is built on top of it.
 */
package com.misaria.classloader.manager.factory.microservice.jnative;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.microservice.common.MisaRiaMicroserviceCommonResourcesClassLoader;
import com.misaria.classloader.microservice.jnative.MisaRiaMicroserviceNativeClassLoader;
import com.misaria.common.singleton.manager.annotation.MisaRiaSingleton;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

@MisaRiaSingleton
public class MisaRiaMicroserviceNativeClassLoaderFactory {

    /**
     * Declaration order fixes chain order: the common resources loader is the parent of the native
     * application loader, which ends up as the leaf and the context class loader.
     */
    public enum MisaRiaMicroserviceNativeClassLoaderType {
        A_MICROSERVICE_COMMON_RESOURCES,
        B_MICROSERVICE_NATIVE_APPLICATION
    }

    /**
     * A single ClassLoader parameter type, matching a public constructor whose only argument is
     * the parent loader.
     */
    private Class[] microserviceClassLoadersContructorClass = new Class[1];
    private Map<MisaRiaMicroserviceNativeClassLoaderType, Class<?>> microserviceClassLoaderMap;

    public MisaRiaMicroserviceNativeClassLoaderFactory() {
        microserviceClassLoadersContructorClass[0] = ClassLoader.class;

        // Both constants are mapped, so any non-null type resolves to a class; a constant added
        // without an entry here makes createClassLoader throw NullPointerException.
        microserviceClassLoaderMap = new EnumMap<MisaRiaMicroserviceNativeClassLoaderType, Class<?>>(MisaRiaMicroserviceNativeClassLoaderType.class);
        microserviceClassLoaderMap.put(MisaRiaMicroserviceNativeClassLoaderType.A_MICROSERVICE_COMMON_RESOURCES, MisaRiaMicroserviceCommonResourcesClassLoader.class);
        microserviceClassLoaderMap.put(MisaRiaMicroserviceNativeClassLoaderType.B_MICROSERVICE_NATIVE_APPLICATION, MisaRiaMicroserviceNativeClassLoader.class);
    }

    public MisaRiaMicroserviceNativeClassLoaderType[] getMisaRiaMicroserviceNativeClassLoaderTypes() {
        return MisaRiaMicroserviceNativeClassLoaderType.values();
    }

    /**
     * Create proper class loader instance based on its type.
     *
     * @param parentClassLoader parent class loader to just created class loader
     * @param misaRiaMicroserviceNativeClassLoaderType type of class loader
     *
     * @return created class loader
     */
    public MisaRiaBaseClassLoader createClassLoader(ClassLoader parentClassLoader, MisaRiaMicroserviceNativeClassLoaderType misaRiaMicroserviceNativeClassLoaderType) throws Exception {
        Class<?> classLoaderClass = microserviceClassLoaderMap.get(misaRiaMicroserviceNativeClassLoaderType);

        Object[] constractorArgs = new Object[1];
        constractorArgs[0] = parentClassLoader;

        // Resolves the class by name through this factory's defining class loader; if that loader
        // cannot find it, ClassNotFoundException is thrown and the manager wraps it.
        Class<?> clazz = Class.forName(classLoaderClass.getName());
        Constructor<?> constructor = clazz.getConstructor(microserviceClassLoadersContructorClass);

        // The result must extend MisaRiaBaseClassLoader, or the cast throws ClassCastException.
        // Constructor failures come wrapped in InvocationTargetException.
        return (MisaRiaBaseClassLoader) constructor.newInstance(constractorArgs);
    }
}
