/*
 * Builds the class path of a native microservice. getDirectoryPath places microservices/<name>/lib
 * in the parent of the working directory, taking the name from MisaRiaMicroserviceContainer, and
 * the jar filter picks the files loaded from there. The configuration must be set in the container
 * before the path is asked for.
 */
package com.misaria.classloader.microservice.jnative;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;
import com.misaria.classloader.base.extended.MisaRiaJarFilesClassLoader;
import com.misaria.common.container.microservice.MisaRiaMicroserviceContainer;
import com.misaria.starter.logger.manager.enums.LoggerName;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Loads the jar files of the native microservice from microservices/&lt;name&gt;/lib.
 */
public class MisaRiaMicroserviceNativeClassLoader extends MisaRiaJarFilesClassLoader {

	public MisaRiaMicroserviceNativeClassLoader(ClassLoader parentClassLoader) {
		super(parentClassLoader);
	}

	@Override
	public String getDirectoryPath() throws MisaRiaBaseClassLoaderException {
		try {
			// For working directory /srv/x/start and microservice shop, the resulting path is
			// /srv/x/microservices/shop/lib.
			String microserviceName = MisaRiaMicroserviceContainer.getInstance().getMisaRiaMicroserviceConfiguration().getMicroserviceName();
			String basePath = SYSTEM_FILE_SEP + "microservices" + SYSTEM_FILE_SEP + microserviceName + SYSTEM_FILE_SEP + "lib";
			File file = new File(".");
			// Canonical form comes first, so that "." becomes an absolute path whose getParent is
			// a real directory.
			file = new File(file.getCanonicalPath());
			//now get parent misaria main server directory
			file = new File(file.getParent() + basePath);
			return file.getCanonicalPath();
		} catch (Throwable th) {
			// If the configuration was never set, the name lookup throws NullPointerException, and
			// that exception ends up here, wrapped.
			throw new MisaRiaBaseClassLoaderException("an unexpected error  occurred during getting path in ClassLoader:" + getClass().getName() + " caused by:", th);
		}
	}

	@Override
	public FilenameFilter getFilenameFilter() throws MisaRiaBaseClassLoaderException {
		FilenameFilter filenameFilter = new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		        // The match is case-sensitive: "lib.jar" is taken, while "lib.JAR" and
		        // "lib.jar.bak" are not.
		        return name.endsWith(".jar");
		    }
		};
		return filenameFilter;
	}

	@Override
	public FilenameFilter getFilenameFilterForCompilationProcessOnly() throws MisaRiaBaseClassLoaderException {
		// Compilation uses the same filter as loading.
		return this.getFilenameFilter();
	}

	@Override
	protected LoggerName getLoggerName() {
		// Normal messages and warning messages go to two separate loggers.
		return LoggerName.CL_MICROSERVICE_NATIVE;
	}

	@Override
	protected LoggerName getWarningLoggerName() {
		return LoggerName.CL_MICROSERVICE_NATIVE_WARNING;
	}

}
