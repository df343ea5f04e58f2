package com.misaria.classloader.base.extended;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import com.misaria.classloader.base.extended.exception.MisaRiaJarFilesClassLoaderException;
import com.misaria.impl.util.thread.MisaRiaThreadWaiterManager;
import com.misaria.impl.util.thread.logger.MisaRiaThreadActivityLogger;
import com.misaria.impl.util.thread.waiter.MisaRiaThreadWaiter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class extends MisaRiaBaseClassLoader for read information about classes and files contained in jar files
 */
public abstract class MisaRiaJarFilesClassLoader extends MisaRiaBaseClassLoader {


    protected MisaRiaJarFilesClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected EnumMap<LOAD_TYPE, Map<String, Object>> getMapsOfObjectToLoad() throws MisaRiaJarFilesClassLoaderException {
        //prepare Map containing all objects maps (class buffer, resource buffer etc)
        EnumMap<LOAD_TYPE, Map<String, Object>> mapsOfObjectToLoad = new EnumMap<LOAD_TYPE, Map<String, Object>>(LOAD_TYPE.class);
            //create class map (keys - classes names and values classes bytes)
            Map<String, Object> classMap = new HashMap<String, Object>();
            //prepare resource map (keys resources names values resources bytes)
            Map<String, Object> resourceMap = new HashMap<String, Object>();
            //prepare url map (keys resources names, values linked lists of urls - the same name can appear in many jars,
            //the most recently added url is put first in the list)
            Map<String, Object> urlMap = new HashMap<String, Object>();
            mapsOfObjectToLoad.put(LOAD_TYPE.CLASS, classMap);
            mapsOfObjectToLoad.put(LOAD_TYPE.RESOURCE, resourceMap);
            mapsOfObjectToLoad.put(LOAD_TYPE.URL, urlMap);
            // If this is not a readable directory, listFiles returns null and all maps stay empty.
            File startDirectory = new File(getDirectoryPath());
            inspectDirectoriesAndSetProperFiles(startDirectory, classMap, resourceMap, urlMap);
            return mapsOfObjectToLoad;
    }

    /**
     * This method runs recursively starting from file (directory) and passes every file found to setClassesAndURLsFromJar
     *
     * @param file        - the directory to inspect
     * @param classMap    - the buffer for class bytes
     * @param resourceMap - the buffer for resource files
     * @param urlMap      - the buffer for resource URLS
     * @throws MisaRiaJarFilesClassLoaderException if reading of a jar file fails
     */
    private void inspectDirectoriesAndSetProperFiles(File file, Map<String, Object> classMap, Map<String, Object> resourceMap, Map<String, Object> urlMap) throws MisaRiaJarFilesClassLoaderException {


        //list all entries of the directory
        File[] files=file.listFiles(new FilenameFilter() {
            // Every entry is accepted here so that all directories are walked; getFilenameFilter
            // is applied only to files, in setClassesAndURLsFromJar.
            @Override
            public boolean accept(File dir, String name) {
                return true;
            }
        });
        if(files!=null) {
            for (File _file : files) {
                if (_file.isDirectory()) {
                    //if file is directory run recursively this method for it
                    inspectDirectoriesAndSetProperFiles(_file, classMap, resourceMap,urlMap);
                } else {
                    //if file is not directory, invoke proper method to load class to classBuffer and resource to resourceBuffer
                    setClassesAndURLsFromJar(_file, classMap, resourceMap, urlMap);
                }
            }
        }

    }


    /**
     * This method reads entries of a jar file accepted by the filename filter. Class entries are put into the class buffer
     * (under class names separated by dots), other file entries into the resource buffer. For every entry (also directories)
     * a url of the form jar:[file url]!/[entry path] is added first to the linked list kept under the entry name in urlMap.
     *
     * @param file        - the file (should be jar) from which entries bytes are read
     * @param classMap    - the class buffer to which class bytes are added
     * @param resourceMap - the resource buffer to which bytes of other files are added
     * @param urlMap      - the map of entry names to linked lists of urls
     * @throws MisaRiaJarFilesClassLoaderException if reading of the file fails
     */
    private void setClassesAndURLsFromJar(File file, Map<String, Object> classMap, Map<String, Object> resourceMap, Map<String, Object> urlMap) throws MisaRiaJarFilesClassLoaderException {
        BufferedInputStream inputStream = null;
        JarFile jarFile = null;
        try {
            //skip files not accepted by the filename filter
            FilenameFilter filenameFilter=getFilenameFilter();
            // Rejected files return before anything is opened; the finally block still runs, with
            // a null stream.
            if(!filenameFilter.accept(file,file.getName())) return;

            //open jar file to read its entries
            try {
                // On failure, openWithProbeAmount makes up to 10 more attempts, so a file gets at
                // most 11 opens in total.
                jarFile = new JarFile(file);
            }
            catch(IOException e)
            {
                //if opening fails, retry several times
                jarFile=openWithProbeAmount(10,file);
            }
            // This file URL is the base of every entry URL. For example, /libs/a.jar with entry
            // com/x/A.class gives jar:file:/libs/a.jar!/com/x/A.class.
            URL url = file.toURI().toURL();
            logger.debug("jar file name:" + jarFile.getName() + " in localization:" + url.getPath() + ", now information this jar entry");

            //read enumeration of entries
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = jarEntries.nextElement();
                logger.debug("jar file:" + jarFile.getName() + " entry:" + jarEntry.getName());
                String fileName = "";
                boolean isJavaClass = false;

                //now set url entries for jar entries (for files and directories)
                if (!jarEntry.isDirectory()) {
                    if (jarEntry.getName().endsWith(".class")) {
                        //if entry is java class file
                        String originalFileName = jarEntry.getName();
                        //the filename is the same as class original name in jar file
                        fileName = originalFileName;
                        //however put to map class name separated by dots instead of /
                        fileName = fileName.replace("/", ".");
                        // com/x/A.class becomes com.x.A.class and then com.x.A.
                        int postfixIndex = fileName.lastIndexOf(".class");
                        //now remove .class postfix from file name
                        fileName = fileName.substring(0, postfixIndex);
                        //prepare jar url for this class
                        URL fileURL = new URL("jar", "", url + "!/" + originalFileName);
                        LinkedList list;
                        //check if an entry for this name already exists
                        if (urlMap.get(originalFileName) == null) {
                            //if not create new entry for this map - entry is linked list and first put to such list url
                            list = new LinkedList();
                            // addFirst puts the jar read last at the head. File.listFiles gives no
                            // order guarantee, so the order across jars is not fixed.
                            list.addFirst(fileURL);
                        } else {
                            //if it already exists put this url entry to list first
                            list = (LinkedList) urlMap.get(originalFileName);
                            list.addFirst(fileURL);
                        }
                        urlMap.put(originalFileName, list);
                        logger.debug("adding class file name:" + originalFileName + " and url:" + fileURL + " to list (now list entry is:)" + list);
                        isJavaClass = true;
                    } else {
                        //for resources take this resource name with his original path in jar
                        fileName = jarEntry.getName();
                        URL fileURL = new URL("jar", "", url + "!/" + fileName);
                        LinkedList list=null;
                        if (urlMap.get(fileName) == null) {
                            list = new LinkedList();
                            list.addFirst(fileURL);
                        } else {
                            list = (LinkedList) urlMap.get(fileName);
                            list.addFirst(fileURL);
                        }
                        urlMap.put(fileName, list);
                        logger.debug("adding file name:" + fileName + " and url:" + fileURL + " to list (now list entry is:)" + list);
                    }
                    //read entry bytes and add them to class or resource buffer depending on entry type
                    inputStream = new BufferedInputStream(jarFile.getInputStream(jarEntry));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    try {
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        while ((length = inputStream.read(buffer)) != -1) {
                            //here read stream is pushing to buffer
                            out.write(buffer, 0, length);
                        }

                        if (isJavaClass) {
                            // A class name already loaded from an earlier jar is replaced here, so
                            // classMap holds the last jar's bytes while urlMap keeps every URL.
                            classMap.put(fileName, out.toByteArray());
                            logger.debug("load file class:" + fileName + " to class bytes buffer as bytes:" + out.toByteArray());
                        } else {
                            // Same rule for resources: the last jar read wins in resourceMap.
                            resourceMap.put(fileName, out.toByteArray());
                            logger.debug("load resource file:" + fileName + " to resource bytes buffer as bytes:" + out.toByteArray());
                        }
                    } finally {
                        out.close();
                        inputStream.close();
                    }
                } else {
                    //for directories take this directory name with his original path in jar
                    String directoryInJarName = jarEntry.getName();
                    // Directory entries get URLs only; no bytes are stored for them.
                    URL fileURL = new URL("jar", "", url + "!/" + directoryInJarName);
                    LinkedList list=null;
                    //check if an entry for this name already exists
                    if (urlMap.get(directoryInJarName) == null) {
                        list = new LinkedList();
                        list.addFirst(fileURL);

                    } else {
                        list = (LinkedList) urlMap.get(directoryInJarName);
                        list.addFirst(fileURL);

                    }
                    urlMap.put(directoryInJarName, list);
                    logger.debug("adding directory in jar:" + directoryInJarName + " and url:" + fileURL + " to list (now list entry is:)" + list);

                }
            }
            jarFile.close();
        } catch (Throwable th) {
           // Any Throwable is wrapped with the file name. Entries already added from this and
           // earlier jars stay in the maps.
           String errorMsg="an unexpected error occurred during setting class in class loader:"+this.getClass().getName()+" during reading file:"+file.getName()+" caused by:";
            throw new MisaRiaJarFilesClassLoaderException(errorMsg, th);
        }
        finally {
            if(inputStream!=null)
            {
                try {
                    inputStream.close();
                }
                catch(IOException e)
                {
                    String errorMsg = "an unexpected error occurred during closing input stream to jar file caused by:";
                    // A close failure is only logged so it does not replace the original exception
                    // or undo a successful read.
                    logger.error(errorMsg,e);
                }
            }
            // the jar is closed here too when reading one of its entries failed
            if(jarFile!=null)
            {
                try {
                    jarFile.close();
                }
                catch(IOException e)
                {
                    logger.error("an unexpected error occurred during closing jar file caused by:",e);
                }
            }
        }

    }

    /**
     * Tries to open the file up to amount times and waits between failures but not after the last
     * one. Returns on the first success.
     */
    private JarFile openWithProbeAmount(int amount, File file) throws Exception {

        // Errors raised while waiting go to this loader's logger.
        MisaRiaThreadWaiter misaRiaThreadWaiter=new MisaRiaThreadWaiter(this,1000L, new MisaRiaThreadActivityLogger() {
            @Override
            public void logError(String message, Throwable th) {
                logger.error(message,th);
            }
        });
        MisaRiaThreadWaiterManager misaRiaThreadWaiterManager=MisaRiaThreadWaiterManager.getInstance();
        try
        {
            // The waiter is registered only for the duration of the attempts and is always
            // unregistered in finally, including on return.
            misaRiaThreadWaiterManager.registerThread(misaRiaThreadWaiter);
            for(int i=0;i<amount;i++)
            {
                try
                {
                    return new JarFile(file);
                }
                catch(IOException ex)
                {
                    // i is zero-based, so with amount 10 the message reports 9. The last
                    // IOException is kept as the cause.
                    if(i+1>=amount) throw new IOException("can not open zip file:"+file.getCanonicalPath()+" in probe amount:"+i+" caused by:",ex);
                    else
                    {
                        //wait before next probe
                        misaRiaThreadWaiter.waitThread();
                    }
                }
            }
            // Reached only when amount is 0 or negative.
            throw new IllegalStateException("can not open zip file:"+file.getAbsolutePath()+" because maximum probe amount was reached");
        }
        finally {
            misaRiaThreadWaiterManager.unregisterThread(misaRiaThreadWaiter);
        }
    }
}
