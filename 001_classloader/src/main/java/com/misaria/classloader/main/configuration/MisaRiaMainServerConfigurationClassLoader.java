/*
 * Class loader for the main server's configuration files. It points the base class at a
 * configuration folder located from the working directory and accepts every file name containing a
 * dot, for loading and compilation alike.
 */
package com.misaria.classloader.main.configuration;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;
import com.misaria.classloader.base.extended.MisaRiaClassFilesClassLoader;
import com.misaria.starter.logger.manager.enums.LoggerName;

import java.io.File;
import java.io.FilenameFilter;

public class MisaRiaMainServerConfigurationClassLoader extends MisaRiaClassFilesClassLoader {

	public MisaRiaMainServerConfigurationClassLoader(ClassLoader parentClassLoader) {
		super(parentClassLoader);
	}

	@Override
	public String getDirectoryPath() throws MisaRiaBaseClassLoaderException {
		try {
			String basePath = SYSTEM_FILE_SEP + "server-lib" + SYSTEM_FILE_SEP + "configuration";
			File file = new File(".");
			// The canonical form is needed because getParent on the relative path "." returns null
			// instead of the real parent directory.
			file = new File(file.getCanonicalPath());
			//now get parent misaria main server directory
			file = new File(file.getParent() + basePath);
			return file.getCanonicalPath();
		} catch (Throwable th) {
			throw new MisaRiaBaseClassLoaderException("an unexpected error  occurred during getting path in ClassLoader:" + getClass().getName() + " caused by:", th);
		}
	}

	@Override
	public FilenameFilter getFilenameFilter() throws MisaRiaBaseClassLoaderException {
		FilenameFilter filenameFilter = new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		        // Example: "app.properties" passes and "README" does not. The test looks at the
		        // name only, so a directory whose name contains a dot also passes.
		        return name.contains(".");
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
		return LoggerName.CL_CONF;
	}

	@Override
	protected LoggerName getWarningLoggerName() {
		return LoggerName.CL_CONF_WARNING;
	}
	
}
