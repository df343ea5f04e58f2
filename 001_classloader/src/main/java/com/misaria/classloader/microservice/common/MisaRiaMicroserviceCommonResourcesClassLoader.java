/*
 * Configures MisaRiaResourceFilesClassLoader for one microservice's resources folder, named after
 * the microservice held in MisaRiaMicroserviceContainer; the rest is a filter accepting all names,
 * reused for compilation, and the CL_MICROSERVICE_COMMON_RES logger pair.
 */
package com.misaria.classloader.microservice.common;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;
import com.misaria.classloader.base.extended.MisaRiaResourceFilesClassLoader;
import com.misaria.common.container.microservice.MisaRiaMicroserviceContainer;
import com.misaria.starter.logger.manager.enums.LoggerName;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Loads the common resource files of the microservice from microservices/&lt;name&gt;/resources, including its sub-folders; each file is found by its bare name.
 */
public class MisaRiaMicroserviceCommonResourcesClassLoader extends MisaRiaResourceFilesClassLoader {

	public MisaRiaMicroserviceCommonResourcesClassLoader(ClassLoader parentClassLoader) {
		super(parentClassLoader);
	}

	@Override
	public String getDirectoryPath() throws MisaRiaBaseClassLoaderException {
		try {
			// For working directory /srv/x/start and microservice shop, the resulting path is
			// /srv/x/microservices/shop/resources.
			String microserviceName = MisaRiaMicroserviceContainer.getInstance().getMisaRiaMicroserviceConfiguration().getMicroserviceName();
			// The starter builds this configuration from its second command-line argument and
			// stores it before creating the class loader manager; the name is joined into the path
			// unchanged.
			String basePath = SYSTEM_FILE_SEP + "microservices" + SYSTEM_FILE_SEP + microserviceName + SYSTEM_FILE_SEP + "resources";
			File file = new File(".");
			// getParent() needs the canonical path; on the bare "." it would be null.
			file = new File(file.getCanonicalPath());
			//now get parent misaria main server directory
			file = new File(file.getParent() + basePath);
			// The folder is not checked to exist before its path is returned.
			return file.getCanonicalPath();
		} catch (Throwable th) {
			// This also catches a failure to read the microservice configuration, rethrown as the
			// checked loader exception.
			throw new MisaRiaBaseClassLoaderException("an unexpected error  occurred during getting path in ClassLoader:" + getClass().getName() + " caused by:", th);
		}
	}

	@Override
	public FilenameFilter getFilenameFilter() throws MisaRiaBaseClassLoaderException {
		FilenameFilter filenameFilter = new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		        // Accepts every entry name, so "messages.properties", "schema.xsd" and sub-folder
		        // names all pass.
		        return true;
		    }
		};
		return filenameFilter;
	}

	@Override
	public FilenameFilter getFilenameFilterForCompilationProcessOnly() throws MisaRiaBaseClassLoaderException {
		return this.getFilenameFilter();
	}

	@Override
	protected LoggerName getLoggerName() {
		return LoggerName.CL_MICROSERVICE_COMMON_RES;
	}

	@Override
	protected LoggerName getWarningLoggerName() {
		return LoggerName.CL_MICROSERVICE_COMMON_RES_WARNING;
	}

}
