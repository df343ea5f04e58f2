/*
 * Builds the class loaders a servlet microservice needs, mixing four main server loader kinds with
 * two microservice kinds in one enum. The constructor splits the six kinds over two tables, each
 * kind in exactly one. It keeps one constructor signature per group: (String, ClassLoader) for
 * microservice loaders and (ClassLoader) for main server ones. The three-argument
 * createClassLoader tries the microservice table first and otherwise hands off to the two-argument
 * overload. Callers may therefore pass an application name for every kind, and it goes unused for
 * A to D.
 */
package com.misaria.classloader.factory.microservice.servlet;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.main.common.MisaRiaMainServerCommonClassLoader;
import com.misaria.classloader.main.patch.MisaRiaMainServerPatchClassLoader;
import com.misaria.classloader.main.resources.MisaRiaMainServerResourcesClassLoader;
import com.misaria.classloader.main.thirdpartytextension.MisaRiaMainServerThirdPartyExtensionClassLoader;
import com.misaria.classloader.microservice.common.MisaRiaMicroserviceCommonResourcesClassLoader;
import com.misaria.classloader.microservice.servlet.MisaRiaMicroserviceServletClassLoader;
import com.misaria.singleton.container.annotation.MisaRiaSingleton;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

@MisaRiaSingleton
public class MisaRiaMicroserviceServletClassLoaderFactory {
	
	public enum MisaRiaMicroserviceServletClassLoaderType {
		A_MAIN_SERVER_RES,
		B_MAIN_SERVER_PATCH,
		C_MAIN_SERVER_THD_PRT_EXT,
		D_MAIN_SERVER_COMMON,
		E_COMMON_MICROSERVICE_FOR_SERVLET_RES,
		F_SERVLET_MICROSERVICE_APP;
	}
	
	/**
	 * Signature for the E and F loaders; its order must match args in the three-argument
	 * createClassLoader.
	 */
	private Class [] microserviceClassLoadersContructorClass;
	/**
	 * Signature for the A to D loaders, which take only the parent.
	 */
	private Class [] mainServerClassLoadersContructorClass;
	private Map<MisaRiaMicroserviceServletClassLoaderType, Class<?>> microserviceClassLoaderMap;
	private Map<MisaRiaMicroserviceServletClassLoaderType, Class<?>> mainServerClassLoaderMap;
	
	public MisaRiaMicroserviceServletClassLoaderFactory() {
		microserviceClassLoadersContructorClass = new Class[2];
		microserviceClassLoadersContructorClass[0] = String.class;
		microserviceClassLoadersContructorClass[1] = ClassLoader.class;
		mainServerClassLoadersContructorClass = new Class[1];
		mainServerClassLoadersContructorClass[0] = ClassLoader.class;
		microserviceClassLoaderMap = new EnumMap<MisaRiaMicroserviceServletClassLoaderType, Class<?>>(MisaRiaMicroserviceServletClassLoaderType.class);
		mainServerClassLoaderMap = new EnumMap<MisaRiaMicroserviceServletClassLoaderType, Class<?>>(MisaRiaMicroserviceServletClassLoaderType.class);
		// A to D go only into mainServerClassLoaderMap, and E and F only into
		// microserviceClassLoaderMap. A kind added to the enum but to neither table ends in a
		// NullPointerException at getName.
		mainServerClassLoaderMap.put(MisaRiaMicroserviceServletClassLoaderType.A_MAIN_SERVER_RES, MisaRiaMainServerResourcesClassLoader.class);
		mainServerClassLoaderMap.put(MisaRiaMicroserviceServletClassLoaderType.B_MAIN_SERVER_PATCH, MisaRiaMainServerPatchClassLoader.class);
		mainServerClassLoaderMap.put(MisaRiaMicroserviceServletClassLoaderType.C_MAIN_SERVER_THD_PRT_EXT, MisaRiaMainServerThirdPartyExtensionClassLoader.class);
		mainServerClassLoaderMap.put(MisaRiaMicroserviceServletClassLoaderType.D_MAIN_SERVER_COMMON, MisaRiaMainServerCommonClassLoader.class);
		microserviceClassLoaderMap.put(MisaRiaMicroserviceServletClassLoaderType.E_COMMON_MICROSERVICE_FOR_SERVLET_RES, MisaRiaMicroserviceCommonResourcesClassLoader.class);
		microserviceClassLoaderMap.put(MisaRiaMicroserviceServletClassLoaderType.F_SERVLET_MICROSERVICE_APP, MisaRiaMicroserviceServletClassLoader.class);
	}
	
	public MisaRiaMicroserviceServletClassLoaderType [] getMisaRiaMicroserviceServletClassLoaderTypes() {
		return MisaRiaMicroserviceServletClassLoaderType.values();
	}
	
	public MisaRiaBaseClassLoader createClassLoader(String applicationName, ClassLoader parentClassLoader, MisaRiaMicroserviceServletClassLoaderType misaRiaMicroserviceServletClassLoaderType) throws Exception {
		Class clazz = microserviceClassLoaderMap.get(misaRiaMicroserviceServletClassLoaderType);
		// Example: D_MAIN_SERVER_COMMON is absent from the microservice table, so it falls through
		// and is built with the parent alone.
		if (clazz==null) {
			//not a microservice type, so create a main server class loader without the application name
			return createClassLoader(parentClassLoader, misaRiaMicroserviceServletClassLoaderType);
		}
		Object [] args = new Object[2];
		args[0] = applicationName;
		args[1] = parentClassLoader;
		// The name is resolved again through the loader that defined this factory, as the
		// one-argument Class.forName does.
		Class cls = Class.forName(clazz.getName());
		Constructor ct = cls.getConstructor(microserviceClassLoadersContructorClass);
		return (MisaRiaBaseClassLoader) ct.newInstance(args);
	}
	
	/**
	 * Looks only in mainServerClassLoaderMap, so calling it directly with E or F gets a null clazz
	 * and a NullPointerException. Those kinds must go through the three-argument overload.
	 */
	public MisaRiaBaseClassLoader createClassLoader(ClassLoader parentClassLoader, MisaRiaMicroserviceServletClassLoaderType misaRiaMicroserviceServletClassLoaderType) throws Exception {
		Class clazz = mainServerClassLoaderMap.get(misaRiaMicroserviceServletClassLoaderType);
		Object [] args = new Object[1];
		args[0] = parentClassLoader;
		Class cls = Class.forName(clazz.getName());
		Constructor ct = cls.getConstructor(mainServerClassLoadersContructorClass);
		return (MisaRiaBaseClassLoader) ct.newInstance(args);
	}

}
