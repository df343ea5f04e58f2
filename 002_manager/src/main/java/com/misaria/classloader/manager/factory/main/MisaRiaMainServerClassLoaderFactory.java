/*
 * Maps each main server class loader type to a loader class and creates instances by reflection,
 * passing the parent loader to a public constructor that takes one ClassLoader. The manager chains
 * loaders in the enum's declaration order, so the first constant becomes the root and the last
 * becomes the top of the main server chain.
 */
package com.misaria.classloader.manager.factory.main;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.main.common.MisaRiaMainServerCommonClassLoader;
import com.misaria.classloader.main.external.MisaRiaMainServerExternalClassLoader;
import com.misaria.classloader.main.patch.MisaRiaMainServerPatchClassLoader;
import com.misaria.classloader.main.resources.MisaRiaMainServerResourcesClassLoader;
import com.misaria.classloader.main.self.MisaRiaMainServerSelfClassLoader;
import com.misaria.classloader.main.thirdpartytextension.MisaRiaMainServerThirdPartyExtensionClassLoader;
import com.misaria.common.singleton.manager.annotation.MisaRiaSingleton;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

@MisaRiaSingleton
public class MisaRiaMainServerClassLoaderFactory {

    /**
     * values() returns constants in declaration order, so reordering, adding or removing constants
     * changes the loader hierarchy; any new constant also needs a map entry in the constructor.
     */
    public enum MisaRiaMainServerClassLoaderType {
        A_RES,
        B_EXT,
        C_SELF,
        D_PATCH,
        E_THD_PRT_EXT,
        F_COMMON
    }

    /**
     * Parameter type list for getConstructor, holding only ClassLoader, so only a public
     * constructor taking exactly one ClassLoader matches.
     */
    private Class[] classLoadersContructorClass = new Class[1];
    private Map<MisaRiaMainServerClassLoaderType, Class<?>> classLoaderClassMap;

    public MisaRiaMainServerClassLoaderFactory() {
        classLoadersContructorClass[0] = ClassLoader.class;
        classLoaderClassMap = new EnumMap<MisaRiaMainServerClassLoaderType, Class<?>>(MisaRiaMainServerClassLoaderType.class);

        classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.A_RES, MisaRiaMainServerResourcesClassLoader.class);
        classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.B_EXT, MisaRiaMainServerExternalClassLoader.class);
        classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.C_SELF, MisaRiaMainServerSelfClassLoader.class);
        classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.D_PATCH, MisaRiaMainServerPatchClassLoader.class);
        classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.E_THD_PRT_EXT, MisaRiaMainServerThirdPartyExtensionClassLoader.class);
        classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.F_COMMON, MisaRiaMainServerCommonClassLoader.class);
    }

    /**
     * values() returns a fresh array on every call, so a caller changing it does not affect later
     * calls.
     */
    public MisaRiaMainServerClassLoaderType[] getMisaRiaMainServerClassLoaderTypes() {
        return MisaRiaMainServerClassLoaderType.values();
    }

    /**
     * Create proper class loader instance based on its type.
     *
     * @param parentClassLoader parent class loader to just created class loader
     * @param misaRiaMainServerClassLoaderType type of class loader
     *
     * @return created class loader
     */
    public MisaRiaBaseClassLoader createClassLoader(ClassLoader parentClassLoader, MisaRiaMainServerClassLoaderType misaRiaMainServerClassLoaderType) throws Exception {
        // A null type yields a null class here and a NullPointerException at getName below; every
        // constant has an entry, so any non-null type is found.
        Class<?> classLoaderClass = classLoaderClassMap.get(misaRiaMainServerClassLoaderType);

        Object[] constractorArgs = new Object[1];
        constractorArgs[0] = parentClassLoader;

        // Class.forName with one argument resolves the name through this factory's own defining
        // class loader and initializes the class if that has not happened yet.
        Class<?> clazz = Class.forName(classLoaderClass.getName());

        Constructor<?> constructor = clazz.getConstructor(classLoadersContructorClass);

        // A missing constructor, an exception thrown inside the constructor, or a result that is
        // not a MisaRiaBaseClassLoader all propagate as exceptions, which the manager wraps in
        // IllegalStateException.
        return (MisaRiaBaseClassLoader) constructor.newInstance(constractorArgs);
    }
}
