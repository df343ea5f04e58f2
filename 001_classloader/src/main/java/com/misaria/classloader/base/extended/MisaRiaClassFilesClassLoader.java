package com.misaria.classloader.base.extended;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.base.extended.exception.MisaRiaClassFilesClassLoaderException;
import com.misaria.impl.util.file.MisaRiaFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is class loader which loads only classes.
 * Class files are read recursively from the directory returned by getDirectoryPath().
 */
public abstract class MisaRiaClassFilesClassLoader extends MisaRiaBaseClassLoader {


    public MisaRiaClassFilesClassLoader(ClassLoader parent) {
        super(parent);
    }


    @Override
    protected EnumMap<LOAD_TYPE, Map<String, Object>> getMapsOfObjectToLoad() throws MisaRiaClassFilesClassLoaderException {
        //prepare Map containing all objects maps (class buffer, resource buffer etc)
        EnumMap<LOAD_TYPE, Map<String, Object>> mapsOfObjectToLoad = new EnumMap<LOAD_TYPE, Map<String, Object>>(LOAD_TYPE.class);
        //create class map (keys - classes names and values classes bytes)
        Map<String, Object> classMap = new HashMap<String, Object>();
        //prepare resource map (keys resources names values resources bytes)
        Map<String, Object> resourceMap = new HashMap<String, Object>();
        //prepare url map (keys resources names values urls)
        Map<String, Object> urlMap = new HashMap<String, Object>();
        // All three maps are always present, but only the class map is filled; the resource and
        // URL maps stay empty.
        mapsOfObjectToLoad.put(LOAD_TYPE.CLASS, classMap);
        mapsOfObjectToLoad.put(LOAD_TYPE.RESOURCE, resourceMap);
        mapsOfObjectToLoad.put(LOAD_TYPE.URL, urlMap);
        String basePath = getDirectoryPath();
        // basePath is passed twice because it stays fixed through the recursion, so class names
        // are always cut relative to the root directory.
        setClassNameAndClassBytes(basePath, basePath, classMap);
        return mapsOfObjectToLoad;
    }

    private void setClassNameAndClassBytes(String basePath,String currentPath, Map<String, Object> classMap) {
        try {

            //get list of files from path
            File file = MisaRiaFileUtil.getFileFromPath(currentPath);
            // listFiles returns null when the path is not a directory or cannot be read; the map
            // then gets nothing from this level.
            File[] files = file.listFiles();

            logger.debug("path to inspect:" + file.getCanonicalPath());
            if (files != null) {
                for (File fileToInspect : files) {
                    //check if file is file or directory
                    logger.debug("file to inspect:" + fileToInspect.getCanonicalPath() + " is file:" + fileToInspect.isFile());
                    // Non-.class files are skipped; anything that is not a regular file is walked
                    // recursively.
                    if (fileToInspect.isFile()) {
                        //check if file is class file
                        if (fileToInspect.getName().endsWith(".class")) {
                            logger.debug("file to inspect:" + fileToInspect.getCanonicalPath() + " is class file");
                            //get input stream of file
                            InputStream inputStream = new FileInputStream(fileToInspect);
                            //define byte array output streams - in it read bytes of class will be read
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] classByteBuffer = null;
                            try {
                                byte[] buffer = new byte[1024];
                                int length = 0;
                                while ((length = inputStream.read(buffer)) != -1) {
                                    //here read stream is pushing to buffer
                                    out.write(buffer, 0, length);
                                }
                                //prepare class bytes array for set in classes buffer
                                classByteBuffer = out.toByteArray();
                                //prepare class name
                                int basePathLength=MisaRiaFileUtil.getFileFromPath(basePath).getPath().length();
                                String fileToInspectPath = fileToInspect.getPath();
                                // The listed file path starts with basePath as File writes it
                                // (no trailing separator, links not resolved) and one separator.
                                // For example, base /app/classes and file
                                // /app/classes/com/x/A.class give com/x/A.class, then
                                // com.x.A.class, then com.x.A.
                                String className = fileToInspectPath.substring(basePathLength + 1, fileToInspectPath.length());
                                className = className.replace(SYSTEM_FILE_SEP, ".");
                                // lastIndexOf is used so only the trailing suffix is cut.
                                int postfixIndex = className.lastIndexOf(".class");
                                className = className.substring(0, postfixIndex);
                                if (classByteBuffer != null) {

                                    logger.debug("add class:" + className + " to class buffer as bytes:" + classByteBuffer + " by class loader:" + this.getClass().getName());
                                    //after succcessful reading of class name and class bytes, put it to clas buffer
                                    classMap.put(className, classByteBuffer);
                                } else {
                                    logger.debug("can not added class:" + className + " to class buffer by class loader:" + this.getClass().getName() + " because bye code as byte array is null");
                                }
                            } finally {
                                // Both streams are closed even when reading fails.
                                out.close();
                                inputStream.close();
                            }

                        }
                    } else {
                        // A failure in a subdirectory is wrapped again at each enclosing level.
                        setClassNameAndClassBytes(basePath,fileToInspect.getPath(), classMap);
                    }
                }

            }
            else
            {
                logger.debug("no class files found in class loader:"+this.getClass().getName());
            }
        }
        catch(Throwable th)
        {
            //make sure that all class bytes will be removed from class map
            classMap.clear();
            // Any Throwable, including Errors, clears the shared map before rethrowing, so a
            // failed load never returns a partial class map.
            String errorMsg="an unexpected error has occured during setting class bytes into buffer in class loader:"+this.getClass().getName();
            throw new MisaRiaClassFilesClassLoaderException(errorMsg,th);
        }
    }
}
