/*
 * Supplies the settings that the inherited MisaRiaClassFilesClassLoader works from for
 * configuration files. The directory is server-lib/configuration under the parent of the working
 * directory. One filename rule serves both general and compilation-only filtering, and the CL_CONF
 * logger names are used.
 */
package com.misaria.classloader.server.configuration;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;
import com.misaria.classloader.base.extended.MisaRiaClassFilesClassLoader;
import com.misaria.starter.logger.manager.enums.LoggerName;

import java.io.File;
import java.io.FilenameFilter;

public class MisaRiaServerConfigurationClassLoader extends MisaRiaClassFilesClassLoader {
	
	/**
	 * @param parentClassLoader parent ClassLoader
	 */
	public MisaRiaServerConfigurationClassLoader(ClassLoader parentClassLoader) {
		super(parentClassLoader);
	}		

	@Override
	public String getDirectoryPath()  throws MisaRiaBaseClassLoaderException {		
		try {
			// <parent of working dir>/server-lib/configuration
			String basePath = SYSTEM_FILE_SEP + "server-lib" + SYSTEM_FILE_SEP + "configuration";    
			File file = new File (".");
			file = new File(file.getCanonicalPath());
			// Example: the working directory /opt/srv/bin is made canonical, and its parent
			// /opt/srv gets basePath appended, giving /opt/srv/server-lib/configuration.
			file = new File(file.getParent() +  basePath);
			return file.getCanonicalPath();	
		} catch (Throwable th) {
			throw new MisaRiaBaseClassLoaderException("an unexpected error  occurred during getting path in ClassLoader:" + this.getClass().getName() + " caused by:", th);
		}
	}
	
	@Override
	public FilenameFilter getFilenameFilter() throws MisaRiaBaseClassLoaderException {
      FilenameFilter filenameFilter = new FilenameFilter() {
	      @Override
	      public boolean accept(File dir, String name) {
	         // A dot anywhere in the name is enough, so app.properties and .hidden pass while
	         // README is rejected.
	         return name.contains(".");
	      }
	   };
       return filenameFilter;
	}
	
	@Override
	public FilenameFilter getFilenameFilterForCompilationProcessOnly() throws MisaRiaBaseClassLoaderException {
		// Compilation uses the same dot rule, through a new filter instance on each call.
		return  getFilenameFilter();
	}

	@Override
	protected LoggerName getLoggerName()  {
		return LoggerName.CL_CONF;
	}
	
	@Override
	protected LoggerName getWarningLoggerName() {
		return LoggerName.CL_CONF_WARNING;
	}
}
