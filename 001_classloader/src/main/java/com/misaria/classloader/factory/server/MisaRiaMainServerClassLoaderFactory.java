/*
 * Builds main-server class loaders from a type key. The constructor maps each of the six
 * MisaRiaMainServerClassLoaderType constants to a loader class in an EnumMap. createClassLoader
 * looks up that class and calls its public single-argument (ClassLoader) constructor reflectively
 * with the given parent. Callers can walk getMisaRiaMainServerClassLoaderTypes to create one
 * loader per type, supplying the parent on each call.
 */
package com.misaria.classloader.factory.server;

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

/**
 * MisaRia container classLoader factory
 * constructs server classloaders by their type
 * 
 * This is implementation for server
 */

@MisaRiaSingleton
public class MisaRiaMainServerClassLoaderFactory {
	
	/**
	 * Constructor signature to search for; its single ClassLoader entry lines up with args[0] in
	 * createClassLoader.
	 */
	private Class[] classLoadersContructorClass = new Class[1];
	private Map<MisaRiaMainServerClassLoaderType, Class<?>> classLoaderClassMap;

	public MisaRiaMainServerClassLoaderFactory () {
		classLoadersContructorClass[0] = ClassLoader.class;

		// EnumMap keeps its entries in enum order and throws NullPointerException on a null key in
		// put.
		classLoaderClassMap = new EnumMap(MisaRiaMainServerClassLoaderType.class);
		classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.A_RES, MisaRiaMainServerResourcesClassLoader.class);
		classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.B_EXT, MisaRiaMainServerExternalClassLoader.class);
		classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.C_SELF, MisaRiaMainServerSelfClassLoader.class);
		classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.D_PATCH, MisaRiaMainServerPatchClassLoader.class);
		classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.E_THD_PRT_EXT, MisaRiaMainServerThirdPartyExtensionClassLoader.class);		
		classLoaderClassMap.put(MisaRiaMainServerClassLoaderType.F_COMMON, MisaRiaMainServerCommonClassLoader.class);
	}
	
	/**
	 * Returns a new array in declaration order, A_RES through F_COMMON; every constant has a
	 * mapped class.
	 */
	public MisaRiaMainServerClassLoaderType[] getMisaRiaMainServerClassLoaderTypes () {
		return MisaRiaMainServerClassLoaderType.values();
	}
	

	public MisaRiaBaseClassLoader createClassLoader (ClassLoader parentClassLoader, MisaRiaMainServerClassLoaderType misaRiaMainServerClassLoaderType)throws Exception {
		// An unmapped or null type yields a null clazz, so clazz.getName() throws
		// NullPointerException.
		Class clazz = classLoaderClassMap.get(misaRiaMainServerClassLoaderType);
		Object[] args = new Object[1];
		args[0] = parentClassLoader;
		// instantiate the loader through its (ClassLoader) constructor
		Class cls = Class.forName(clazz.getName());
		// getConstructor finds only public constructors; a loader without a public (ClassLoader)
		// constructor raises NoSuchMethodException.
		Constructor ct = cls.getConstructor(classLoadersContructorClass);
		// Exceptions thrown by the loader's constructor arrive wrapped in
		// InvocationTargetException. A class outside MisaRiaBaseClassLoader fails the cast.
		return (MisaRiaBaseClassLoader)ct.newInstance(args);
	}
	

	public enum MisaRiaMainServerClassLoaderType {
		A_RES,
		B_EXT,
		C_SELF,
		D_PATCH,
		E_THD_PRT_EXT,
		F_COMMON
	}

}
