/*
 * Builds the main server's class loaders by kind. The constructor fixes a table from each of the
 * six loader kinds to its class, plus the one constructor signature they all share: a single
 * ClassLoader parent. A caller can walk getMisaRiaMainServerClassLoaderTypes and pass each kind,
 * with a parent it chooses, to createClassLoader, which finds and invokes that constructor
 * reflectively. The table is filled once in the constructor and only read afterwards.
 */
package com.misaria.classloader.factory.main;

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
	
	public enum MisaRiaMainServerClassLoaderType {
		A_RES,
		B_EXT,
		C_SELF,
		D_PATCH,
		E_THD_PRT_EXT,
		F_COMMON;
	}
	
	/**
	 * Parameter types handed to getConstructor. A loader class without a public constructor taking
	 * exactly one ClassLoader makes createClassLoader fail with NoSuchMethodException.
	 */
	private Class [] classLoadersContructorClass;
	private Map<MisaRiaMainServerClassLoaderType, Class<?>> classLoaderClassMap;
	
	public MisaRiaMainServerClassLoaderFactory() {
		classLoadersContructorClass = new Class[1];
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
	 * Returns a new array in declaration order, with A_RES first and F_COMMON last.
	 */
	public MisaRiaMainServerClassLoaderType [] getMisaRiaMainServerClassLoaderTypes() {
		return MisaRiaMainServerClassLoaderType.values();
	}
	
	public MisaRiaBaseClassLoader createClassLoader(ClassLoader parentClassLoader, MisaRiaMainServerClassLoaderType misaRiaMainServerClassLoaderType) throws Exception {
		// Every enum constant is mapped, so clazz is null only for a null kind, which then fails
		// with NullPointerException at getName.
		Class clazz = classLoaderClassMap.get(misaRiaMainServerClassLoaderType);
		Object [] args = new Object[1];
		args[0] = parentClassLoader;
		// The one-argument Class.forName resolves the name through the loader that defined this
		// factory and initializes the class.
		Class cls = Class.forName(clazz.getName());
		Constructor ct = cls.getConstructor(classLoadersContructorClass);
		return (MisaRiaBaseClassLoader) ct.newInstance(args);
	}
	
}
