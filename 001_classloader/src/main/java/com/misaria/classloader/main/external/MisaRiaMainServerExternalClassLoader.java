/*
 * Points MisaRiaJarFilesClassLoader at the external library folder and otherwise only answers its
 * hooks: a filter keeping names that end in ".jar", that same filter for compilation, and the
 * CL_EXT logger pair.
 */
package com.misaria.classloader.main.external;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;
import com.misaria.classloader.base.extended.MisaRiaJarFilesClassLoader;
import com.misaria.starter.logger.manager.enums.LoggerName;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Loads the jar files of server-lib/external, which sits beside the working directory in its parent directory.
 */
public class MisaRiaMainServerExternalClassLoader extends MisaRiaJarFilesClassLoader {

	public MisaRiaMainServerExternalClassLoader(ClassLoader parentClassLoader) {
		super(parentClassLoader);
	}

	@Override
	public String getDirectoryPath() throws MisaRiaBaseClassLoaderException {
		try {
			// For working directory /srv/x/start, the resulting path is
			// /srv/x/server-lib/external.
			String basePath = SYSTEM_FILE_SEP + "server-lib" + SYSTEM_FILE_SEP + "external";
			File file = new File(".");
			// Resolves "." to an absolute, canonical path first, since getParent() of the bare "."
			// is null and would not reach the server home.
			file = new File(file.getCanonicalPath());
			//now get parent misaria main server directory
			file = new File(file.getParent() + basePath);
			return file.getCanonicalPath();
		} catch (Throwable th) {
			// Failures from resolving the path, such as an IOException, come back wrapped in the
			// checked loader exception with the subclass name.
			throw new MisaRiaBaseClassLoaderException("an unexpected error  occurred during getting path in ClassLoader:" + getClass().getName() + " caused by:", th);
		}
	}

	@Override
	public FilenameFilter getFilenameFilter() throws MisaRiaBaseClassLoaderException {
		// A new filter object is made on each call; it ignores dir, so "a.jar" passes and
		// "a.jar.bak" does not.
		FilenameFilter filenameFilter = new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		        return name.endsWith(".jar");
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
		return LoggerName.CL_EXT;
	}

	@Override
	protected LoggerName getWarningLoggerName() {
		return LoggerName.CL_EXT_WARNING;
	}

}
