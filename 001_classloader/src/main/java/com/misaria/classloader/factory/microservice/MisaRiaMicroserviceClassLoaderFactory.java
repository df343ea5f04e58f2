/*
 * Builds microservice class loaders from a type key. The constructor fills an EnumMap that maps
 * each MisaRiaMicroserviceClassLoaderType to a loader class. createClassLoader looks up that class
 * and calls its public (String, ClassLoader) constructor reflectively, passing the application
 * name and the parent. getMisaRiaMicroserviceClassLoaderTypes returns the keys, and each of them
 * has a mapped class.
 */
package com.misaria.classloader.factory.microservice;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.microservice.MisaRiaMicroserviceClassLoader;
import com.misaria.classloader.microservice.MisaRiaMicroserviceResourcesClassLoader;
import com.misaria.singleton.container.annotation.MisaRiaSingleton;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

/**
 * MisaRia container classLoader factory
 * constructs microservice classloaders by their type
 * 
 * This is implementation for microservices
 */

@MisaRiaSingleton
public class MisaRiaMicroserviceClassLoaderFactory {
	
	/**
	 * Parameter types of the constructor to look up; their order must match the args array built
	 * in createClassLoader.
	 */
	private Class[] microserviceClassLoadersContructorClass = new Class[2];
	private Map<MisaRiaMicroserviceClassLoaderType, Class<?>> microserviceClassLoaderMap;

	public MisaRiaMicroserviceClassLoaderFactory () {
		microserviceClassLoadersContructorClass[0] = String.class;
		microserviceClassLoadersContructorClass[1] = ClassLoader.class;

		microserviceClassLoaderMap = new EnumMap(MisaRiaMicroserviceClassLoaderType.class);
		microserviceClassLoaderMap.put(MisaRiaMicroserviceClassLoaderType.A_RES, MisaRiaMicroserviceResourcesClassLoader.class);
		microserviceClassLoaderMap.put(MisaRiaMicroserviceClassLoaderType.B_APP, MisaRiaMicroserviceClassLoader.class);
	}
	
	/**
	 * Returns a new array in declaration order, A_RES then B_APP.
	 */
	public MisaRiaMicroserviceClassLoaderType[] getMisaRiaMicroserviceClassLoaderTypes () {
		return MisaRiaMicroserviceClassLoaderType.values();
	}

	public MisaRiaBaseClassLoader createClassLoader (String applicationName, ClassLoader parentClassLoader, MisaRiaMicroserviceClassLoaderType misaRiaMicroserviceClassLoaderType)throws Exception {
		// A type with no entry, or null, gives a null clazz and a NullPointerException at
		// clazz.getName().
		Class clazz = microserviceClassLoaderMap.get(misaRiaMicroserviceClassLoaderType);
		Object[] args = new Object[2];
		args[0] = applicationName;
		args[1] = parentClassLoader;
		// instantiate the loader through its (String, ClassLoader) constructor
		Class cls = Class.forName(clazz.getName());
		// Only a public constructor is found; if there is none, NoSuchMethodException propagates.
		Constructor ct = cls.getConstructor(microserviceClassLoadersContructorClass);
		// Exceptions thrown by the loader's constructor arrive wrapped in
		// InvocationTargetException. A class not extending MisaRiaBaseClassLoader fails the cast.
		return (MisaRiaBaseClassLoader)ct.newInstance(args);
	}
	

	public enum MisaRiaMicroserviceClassLoaderType {
		A_RES,
		B_APP
	}

}
