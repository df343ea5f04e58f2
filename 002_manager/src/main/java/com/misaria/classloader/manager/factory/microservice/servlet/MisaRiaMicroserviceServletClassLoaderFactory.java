/*
 * Creates servlet-side class loaders by reflection: an enum names each loader kind, the
 * constructor maps each kind to a loader class, and createClassLoader looks up that class and
 * calls its constructor taking a single ClassLoader parent. The map and the parameter-type array
 * are filled once in the constructor and only read afterwards.
 */
package com.misaria.classloader.manager.factory.microservice.servlet;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.microservice.common.MisaRiaMicroserviceCommonResourcesClassLoader;
import com.misaria.common.singleton.manager.annotation.MisaRiaSingleton;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

@MisaRiaSingleton
public class MisaRiaMicroserviceServletClassLoaderFactory {

    private Map<MisaRiaMicroserviceServletClassLoaderType, Class<?>> classLoaderMap;

    @SuppressWarnings(value = "rawtypes")
    private Class[] classLoaderContructorClass = new Class[1];

    public static enum MisaRiaMicroserviceServletClassLoaderType {
        MICROSERVICE_COMMON_RESOURCES
    }

    public MisaRiaMicroserviceServletClassLoaderFactory() {
        this.classLoaderContructorClass[0] = ClassLoader.class;
        // EnumMap keys are the enum kinds; a kind with no entry makes get return null.
        this.classLoaderMap = new EnumMap<>(MisaRiaMicroserviceServletClassLoaderType.class);
        this.classLoaderMap.put(MisaRiaMicroserviceServletClassLoaderType.MICROSERVICE_COMMON_RESOURCES,
                MisaRiaMicroserviceCommonResourcesClassLoader.class);
    }

    public MisaRiaMicroserviceServletClassLoaderType[] getMisaRiaMicroserviceServletClassLoaderTypes() {
        return MisaRiaMicroserviceServletClassLoaderType.values();
    }

    public MisaRiaBaseClassLoader createClassLoader(ClassLoader parentClassLoader,
            MisaRiaMicroserviceServletClassLoaderType misaRiaMicroserviceServletClassLoaderType) throws Exception {
        // A null or unmapped kind leaves clazz null, so the getName call below throws
        // NullPointerException.
        Class clazz = this.classLoaderMap.get(misaRiaMicroserviceServletClassLoaderType);

        Object[] args = new Object[1];
        args[0] = parentClassLoader;

        // Resolves the class again by name through the loader that defined this factory class.
        Class cls = Class.forName(clazz.getName());

        // instantiate the class loader through its (ClassLoader parent) constructor
        Constructor ct = cls.getConstructor(this.classLoaderContructorClass);
        // The mapped class must extend MisaRiaBaseClassLoader, or this cast throws
        // ClassCastException.
        return (MisaRiaBaseClassLoader) ct.newInstance(args);
    }

}
