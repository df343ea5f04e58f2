package com.misaria.classloader.base.extended;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.base.extended.exception.MisaRiaResourceFilesClassLoaderException;
import com.misaria.impl.util.file.MisaRiaFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class is class loader which loads only resources.
 * Resource files are read recursively from the directory returned by getDirectoryPath().
 */
public abstract class MisaRiaResourceFilesClassLoader extends MisaRiaBaseClassLoader {


    protected MisaRiaResourceFilesClassLoader(ClassLoader parent) {
        super(parent);
    }


    @Override
    protected EnumMap<LOAD_TYPE, Map<String, Object>> getMapsOfObjectToLoad() throws MisaRiaResourceFilesClassLoaderException {
        //prepare Map containing all objects maps (class buffer, resource buffer etc)
        EnumMap<LOAD_TYPE, Map<String, Object>> mapsOfObjectToLoad = new EnumMap<LOAD_TYPE, Map<String, Object>>(LOAD_TYPE.class);
        //create class map (keys - classes names and values classes bytes)
        Map<String, Object> classMap = new HashMap<String, Object>();
        //prepare resource map (keys resources names values resources bytes)
        Map<String, Object> resourceMap = new HashMap<String, Object>();
        //prepare url map (keys resources names, values linked lists of urls - the most recently added url is put first)
        Map<String, Object> urlMap = new HashMap<String, Object>();
        // Only the resource and URL maps are filled; the class map always stays empty.
        mapsOfObjectToLoad.put(LOAD_TYPE.CLASS, classMap);
        mapsOfObjectToLoad.put(LOAD_TYPE.RESOURCE, resourceMap);
        mapsOfObjectToLoad.put(LOAD_TYPE.URL, urlMap);
        String path = getDirectoryPath();
        setResourcesAndURL(path, resourceMap, urlMap);
        return mapsOfObjectToLoad;
    }

    private void setResourcesAndURL(String path, Map<String, Object> resourceMap, Map<String, Object> urlMap) throws MisaRiaResourceFilesClassLoaderException {
        try {

            //get list of files from path
            File file = MisaRiaFileUtil.getFileFromPath(path);
            // The filter applies to directories too, so a subdirectory it rejects is not walked.
            File[] files = file.listFiles(getFilenameFilter());

            // listFiles returns null when the path is not a directory or cannot be read.
            if (files != null) {
                for (File fileToInspect : files) {
                    //check if file is file or directory
                    logger.debug("file to inspect:" + fileToInspect.getCanonicalPath() + " is file:" + fileToInspect.isFile());
                    if (fileToInspect.isFile()) {
                        logger.debug("resource file to load:" + fileToInspect.getCanonicalPath());
                        //get input stream of file
                        InputStream inputStream = new FileInputStream(fileToInspect);
                        //define byte array output stream - bytes of the resource will be read into it
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            while ((length = inputStream.read(buffer)) != -1) {
                                //here read stream is pushing to buffer
                                out.write(buffer, 0, length);
                            }
                            byte[] resourceByteBuffer = out.toByteArray();
                            logger.debug("add resource file:" + fileToInspect.getName() + " to resource bytes buffer as bytes:" + resourceByteBuffer);
                            // The key is the bare file name without its directory. a/x.properties
                            // and b/x.properties share the key x.properties, and the one read last
                            // wins here.
                            resourceMap.put(fileToInspect.getName(), resourceByteBuffer);

                            LinkedList list = null;
                            //check if an entry for this name already exists
                            if (urlMap.get(fileToInspect.getName()) == null) {
                                list = new LinkedList();
                                // Every file with the same name keeps its own file URL, and the
                                // one read last goes first.
                                list.addFirst(fileToInspect.toURI().toURL());

                            } else {
                                list = (LinkedList) urlMap.get(fileToInspect.getName());
                                list.addFirst(fileToInspect.toURI().toURL());

                            }
                            urlMap.put(fileToInspect.getName(), list);
                            logger.debug("add file name:" + fileToInspect.getName() + " and url:" + fileToInspect.toURI().toURL() + " to list (now list entry is:)" + list);
                        } finally {
                            // Both streams are closed even when reading fails.
                            out.close();
                            inputStream.close();
                        }

                    } else {
                        // A failure in a subdirectory is wrapped again at each enclosing level.
                        // The maps are not cleared, so entries read earlier stay.
                        setResourcesAndURL(fileToInspect.getCanonicalPath(), resourceMap, urlMap);
                    }
                }

            } else {
                logger.debug("no resource files found in class loader:" + this.getClass().getName());
            }
        } catch (Throwable th) {
            throw
                    new MisaRiaResourceFilesClassLoaderException("an unexpected error occurred during setting resource in class loader:" + this.getClass().getName(), th);
        }
    }
}
