/*
 * Builds the class loaders for a native microservice, each tied to an application. The table maps
 * the two loader kinds to their classes. createClassLoader invokes the public constructor taking
 * (String, ClassLoader) with the application name and the parent.
 * getMisaRiaMicroserviceNativeClassLoaderTypes lists the two kinds in declaration order for
 * callers that build them one by one.
 */
package com.misaria.classloader.factory.microservice.jnative;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.microservice.common.MisaRiaMicroserviceCommonResourcesClassLoader;
import com.misaria.classloader.microservice.jnative.MisaRiaMicroserviceNativeClassLoader;
import com.misaria.singleton.container.annotation.MisaRiaSingleton;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

@MisaRiaSingleton
public class MisaRiaMicroserviceNativeClassLoaderFactory {
	
	public enum MisaRiaMicroserviceNativeClassLoaderType {
		A_COMMON_MICROSERVICE_FOR_NATIVE_RES,
		B_NATIVE_MICROSERVICE_APP;
	}
	
	private Class [] microserviceClassLoadersContructorClass;
	private Map<MisaRiaMicroserviceNativeClassLoaderType, Class<?>> microserviceClassLoaderMap;
	
	public MisaRiaMicroserviceNativeClassLoaderFactory() {
		// Order matters here: String then ClassLoader, matching the order of args built in
		// createClassLoader.
		microserviceClassLoadersContructorClass = new Class[2];
		microserviceClassLoadersContructorClass[0] = String.class;
		microserviceClassLoadersContructorClass[1] = ClassLoader.class;
		microserviceClassLoaderMap = new EnumMap<MisaRiaMicroserviceNativeClassLoaderType, Class<?>>(MisaRiaMicroserviceNativeClassLoaderType.class);
		microserviceClassLoaderMap.put(MisaRiaMicroserviceNativeClassLoaderType.A_COMMON_MICROSERVICE_FOR_NATIVE_RES, MisaRiaMicroserviceCommonResourcesClassLoader.class);
		microserviceClassLoaderMap.put(MisaRiaMicroserviceNativeClassLoaderType.B_NATIVE_MICROSERVICE_APP, MisaRiaMicroserviceNativeClassLoader.class);
	}
	
	public MisaRiaMicroserviceNativeClassLoaderType [] getMisaRiaMicroserviceNativeClassLoaderTypes() {
		return MisaRiaMicroserviceNativeClassLoaderType.values();
	}
	
	public MisaRiaBaseClassLoader createClassLoader(String applicationName, ClassLoader parentClassLoader, MisaRiaMicroserviceNativeClassLoaderType misaRiaMicroserviceNativeClassLoaderType) throws Exception {
		// A null kind yields a null clazz and a NullPointerException at getName. A constructor
		// that throws surfaces as InvocationTargetException from newInstance.
		Class clazz = microserviceClassLoaderMap.get(misaRiaMicroserviceNativeClassLoaderType);
		Object [] args = new Object[2];
		args[0] = applicationName;
		args[1] = parentClassLoader;
		Class cls = Class.forName(clazz.getName());
		Constructor ct = cls.getConstructor(microserviceClassLoadersContructorClass);
		return (MisaRiaBaseClassLoader) ct.newInstance(args);
	}

}
