/*
 * Supplies classes, resources and resource URLs from in-memory maps that a subclass provides, and
 * falls back on the normal JVM lookup. initialize() must run first, because it sets the loggers,
 * the name sets and the container manager that every other method reads. It copies each map's
 * names into this loader's own sets, puts the values into containers taken from a manager held by
 * the singleton manager, and then clears the maps. loadClass tries the system loader, then classes
 * this loader already defined, then walks the chain of these loaders, calling findClass on each.
 * findClass turns container bytes into a Class; the resource methods consult the containers before
 * or after the inherited lookup.
 */
package com.misaria.classloader.base;

import com.misaria.classloader.base.exception.MisaRiaBaseClassLoaderException;
import com.misaria.classloader.container.interfaces.MisaRiaContainer;
import com.misaria.classloader.container.manager.MisaRiaContainerManager;
import com.misaria.classloader.container.type.MisaRiaContainerType;
import com.misaria.common.container.system.MisaRiaSystemContainer;
import com.misaria.impl.util.MisaRiaUtil;
import com.misaria.impl.util.constants.MisaRiaConstants;
import com.misaria.impl.util.exception.MisaRiaUtilException;
import com.misaria.impl.util.file.MisaRiaFileUtil;
import com.misaria.impl.util.os.MisaRiaOSUtil;
import com.misaria.impl.util.property.MisaRiaSystemPropertyUtil;
import com.misaria.singleton.manager.MisaRiaSingletonManager;
import com.misaria.starter.logger.interfaces.MisaRiaStarterLogger;
import com.misaria.starter.logger.manager.base.MisaRiaStarterLoggerManager;
import com.misaria.starter.logger.manager.enums.LoggerName;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MisaRiaBaseClassLoader extends ClassLoader{

    /**
     * Both loggers stay null until initialize() fetches them by the names the subclass returns, so
     * any logging method called earlier throws NullPointerException.
     */
    protected MisaRiaStarterLogger logger;
    protected MisaRiaStarterLogger warningLogger;

    /**
     * initialize() reads the CLASS, RESOURCE and URL entries and calls keySet and clear on each,
     * so all three must be present, non-null and mutable. CLASS and RESOURCE values are later cast
     * to byte[], and URL values to List<URL>.
     */
    protected abstract EnumMap<LOAD_TYPE,Map<String,Object>> getMapsOfObjectToLoad() throws MisaRiaBaseClassLoaderException;

    protected abstract LoggerName getLoggerName();
    protected abstract LoggerName getWarningLoggerName();

    /**
     * Directory whose .jar files initialize() appends to the java.class.path property.
     */
    public abstract String getDirectoryPath() throws MisaRiaBaseClassLoaderException;
    public abstract FilenameFilter getFilenameFilter() throws MisaRiaBaseClassLoaderException;

    @Deprecated
    public abstract FilenameFilter getFilenameFilterForCompilationProcessOnly() throws MisaRiaBaseClassLoaderException;

    /**
     * Keys of the map returned by getMapsOfObjectToLoad, one per container kind.
     */
    protected enum LOAD_TYPE{
        CLASS, RESOURCE, URL
    }

    /**
     * loadedClass holds dot-form names this loader has passed to defineClass and is synchronized.
     * The readyToLoad sets are plain HashSets holding the names this loader may serve, in whatever
     * form the subclass keyed them.
     */
    protected Set<String> loadedClass;
    protected Set<String> readyToLoadClass;
    protected Set<String> readyToLoadResource;
    protected Set<String> readyToLoadUrl;

    protected final String SYSTEM_FILE_SEP = MisaRiaConstants.SYSTEM_FILE_SEP;

    protected MisaRiaContainerManager misaRiaContainerManager;

    /**
     * Set only at the end of a fully successful initialize(); only getResourceAsStream checks it.
     */
    private boolean isInitialized = false;

    protected MisaRiaBaseClassLoader(ClassLoader parent) {
        super(parent);
    }

    public void initialize() throws MisaRiaBaseClassLoaderException {
        try{
            // The logger manager is looked up by a registered name and the container manager by
            // class, so both must already be registered with the singleton manager.
            MisaRiaStarterLoggerManager misaRiaStarterLoggerManager = (MisaRiaStarterLoggerManager) MisaRiaSingletonManager.getInstanceObjectByName("serverStarterLoggerContainer");
            misaRiaContainerManager = (MisaRiaContainerManager) MisaRiaSingletonManager.getInstanceObjectByClass(MisaRiaContainerManager.class);

            this.logger = misaRiaStarterLoggerManager.getLogger(this.getLoggerName());
            this.warningLogger = misaRiaStarterLoggerManager.getLogger(this.getWarningLoggerName());
            this.loadedClass = Collections.synchronizedSet(new HashSet<String>());

            this.readyToLoadClass = new HashSet<>();
            this.readyToLoadResource = new HashSet<>();
            this.readyToLoadUrl = new HashSet<>();
            this.loadedClass = Collections.synchronizedSet(new HashSet<String>());

            EnumMap<LOAD_TYPE,Map<String,Object>> mapsOfObjectToLoad = getMapsOfObjectToLoad();

            Map<String, Object> classMap = mapsOfObjectToLoad.get(LOAD_TYPE.CLASS);
            Map<String, Object> resourceMap = mapsOfObjectToLoad.get(LOAD_TYPE.RESOURCE);
            Map<String, Object> urlMap = mapsOfObjectToLoad.get(LOAD_TYPE.URL);

            // The names are copied rather than kept as keySet views, because the maps are cleared
            // below and findClass still needs to know which names this loader owns.
            readyToLoadClass.addAll(classMap.keySet());
            readyToLoadResource.addAll(resourceMap.keySet());
            readyToLoadUrl.addAll(urlMap.keySet());

            MisaRiaContainer classContainer = misaRiaContainerManager.getContainer(MisaRiaContainerType.CLASS);
            MisaRiaContainer resourceContainer = misaRiaContainerManager.getContainer(MisaRiaContainerType.RESOURCE);
            MisaRiaContainer urlContainer = misaRiaContainerManager.getContainer(MisaRiaContainerType.URL);

            // Containers are filled before the maps are logged and cleared. After the clear at the
            // end of this block, the bytes and URL lists can be reached only through the
            // containers.
            this.addToProperContainer(classContainer,classMap,"class");
            this.addToProperContainer(resourceContainer,resourceMap,"resource");
            this.addToProperContainer(urlContainer,urlMap,"url");

            this.logClassLoaderMapEntry(classMap,"class");
            this.logClassLoaderMapEntry(resourceMap,"resource");
            this.logClassLoaderMapEntry(urlMap,"url");

            classMap.clear();
            resourceMap.clear();
            urlMap.clear();

            String directoryPath = this.getDirectoryPath();

            // Matches names ending in lower-case ".jar" only, so "lib.JAR" is not added.
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".jar");
                }
            };

            // append the jars of this loader's directory to the system class path property
            File file = MisaRiaFileUtil.getFileFromPath(directoryPath);
            // listFiles returns null when the path is not a readable directory; then the class
            // path property is left unchanged.
            File[] jarFiles = file.listFiles(filenameFilter);
            if(jarFiles != null && jarFiles.length > 0){
                String classPath = MisaRiaSystemPropertyUtil.getProperty("java.class.path");
                String jarSeparator = MisaRiaOSUtil.getJarsSeparatorBasedOnOsType();
                if(classPath != null){
                    // Drops exactly one trailing character, which assumes a one-character
                    // separator. For example, "/app/a.jar:" with ":" becomes "/app/a.jar", so the
                    // appended jars don't produce an empty entry.
                    if(classPath.endsWith(jarSeparator)){
                        classPath = classPath.substring(0,(classPath.length()-1));
                    }
                }
                StringBuilder newSystemClassPath = new StringBuilder(classPath);
                // Each jar is added with a leading separator. For example, "/app/a.jar" plus
                // /opt/lib/b.jar gives "/app/a.jar:/opt/lib/b.jar".
                for (File jarFile : jarFiles) {
                    String fileName = jarFile.toURI().getPath();
                    // The decoded path of the file URI, with no scheme, so "file:/opt/my%20lib/a.jar"
                    // gives "/opt/my lib/a.jar".
                    fileName = fileName.replace("file:","");
                    fileName = fileName.replace("file;","");
                    newSystemClassPath.append(jarSeparator+fileName);
                }
                MisaRiaSystemPropertyUtil.setProperty("java.class.path",newSystemClassPath.toString());
            }
            // Reached only when every step above has succeeded; an exception leaves the loader
            // marked uninitialized.
            this.isInitialized = true;
        }catch (MisaRiaBaseClassLoaderException e){
            throw e;
        }catch (Throwable th){
            throw new MisaRiaBaseClassLoaderException("an unexpected error occurred during initialize ClassLoader:"+
                    this.getClass().getName()+" caused by:",th);
        }
    }

    /**
     * For each name, an existing container value is read first so it can be reported to the
     * warning logger. add then stores this loader's value, and the value read back is logged, to
     * both loggers when it replaced one. For example, if a parent loader had stored "a.b.C", this
     * loader's bytes become the value that findClass uses.
     */
    private void addToProperContainer(MisaRiaContainer container,Map<String, Object> map,
                                      String type){
        Set<String> set = map.keySet();

        for(String name: set){
            Object previous = null;

            if(container.get(name) != null){
                previous = container.get(name);
                this.warningLogger.debug(type+":"+name+" was previously added by parent class loader:"+
                        super.getParent()+" and now is add by this class loader and will be current "+type+" to " +
                        "load, previous value is:"+previous);
            }

            container.add(name, map.get(name));
            Object current = container.get(name);

            String logLine = type+":"+name+" is add to factory by class loader:"+this.getClass()
                    .getName()+" and current value is:"+current;
            this.logger.debug(logLine);
            if(previous != null){
                this.warningLogger.debug(logLine);
            }
        }
    }

    /**
     * A null or empty map produces one "content is empty" line. Otherwise the map is bracketed by
     * start and stop lines, with one line per entry showing the value's toString, which for byte
     * arrays is a reference, not the content.
     */
    private void logClassLoaderMapEntry(Map<String, Object> map, String type){
        if((map != null) && (map.keySet().size() > 0)) {
            this.logger.debug("start content of " + type + " in class loader:" + this.getClass()
                    .getName() + "\r\n");
            Set<String> set = map.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String className = iterator.next();
                this.logger.debug(type + " name:" + className + " content (bytes array ref):" + map.get(className)
                        + "\r\n");
            }
            this.logger.debug("stop content of "+type+" in class loader:"+this.getClass()
                    .getName()+"\r\n");
        }else {
            this.logger.debug("content of "+type+" in ClassLoader:"+this.getClass()
                    .getName()+" content is empty"+"\r\n");
        }
    }

    /**
     * Search order: strip the control code, then the system class loader, then classes this loader
     * defined, then the chain of these loaders. So a class visible to the system loader always
     * wins over container bytes with the same name.
     */
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException, MisaRiaBaseClassLoaderException {
        try {
            // Failures are rethrown as MisaRiaBaseClassLoaderException. That type is unchecked,
            // since getResourceAsStream throws it without declaring it.
            name = MisaRiaUtil.removeControlCodeFromClassName(name,this);
        } catch (MisaRiaUtilException e) {
            throw new MisaRiaBaseClassLoaderException("an error occurred during removing control code from class name" +
                    " caused by:",e);
        }

        try{
            Class clazz = super.findSystemClass(name);
            if(clazz != null){
                return clazz;
            }
        }catch (ClassNotFoundException ex){
            this.logger.debug("class:"+name+" not found in this class loader:"+this.getClass().getName()+" by super "+
                    "(not parent) class loader:"+super.getClass().getName()+", now this class:"+name+" " +
                    " will be search in all MisaRia`s class loader chain");
        }

        // The inherited ClassLoader.loadClass first asks findLoadedClass, which returns the class
        // this loader already defined, so the bytes are not defined a second time.
        if(this.loadedClass.contains(name)){
            return super.loadClass(name);
        }

        // The walk starts from the loader registered in the system container, not necessarily from
        // this one, and falls back to the thread's context class loader when none is registered.
        MisaRiaSystemContainer misaRiaSystemContainer = MisaRiaSystemContainer.getInstance();
        ClassLoader classLoader = misaRiaSystemContainer.getClassLoader();

        if(classLoader == null){
            classLoader = Thread.currentThread().getContextClassLoader();
        }


        // The walk stops at the first loader that is not a MisaRiaBaseClassLoader or has no parent,
        // and that loader is not searched. A ClassNotFoundException from one loader is logged and
        // the walk moves on.
        while(((classLoader.getParent() != null) && (classLoader instanceof MisaRiaBaseClassLoader))){
            MisaRiaBaseClassLoader misaRiaBaseClassLoader = (MisaRiaBaseClassLoader) classLoader;
            try{
                // Each loader's findClass serves only names in its own readyToLoadClass set and
                // throws ClassNotFoundException otherwise, which moves the walk to the parent.
                Class clazz = misaRiaBaseClassLoader.findClass(name);
                if(clazz != null) {
                    this.logger.debug("class:" + name + " found in this class loader:" + classLoader.getClass()
                            .getName());
                    return clazz;
                }
            }catch (ClassNotFoundException cnfe){
                this.logger.debug("class:" + name + " not found in this class loader:" + classLoader.getClass()
                        .getName()+" caused by:"+cnfe.getMessage());

            }
            classLoader = classLoader.getParent();
            if(classLoader != null) {
                this.logger.debug("try find class:" + name + " by parent class loader:" + classLoader);
            }
        }
        // Reached when no loader in the walk defined the class.
        throw new ClassNotFoundException("class:"+name+" not found by all MisaRia Next Server ClassLoaders");
    }

    /**
     * Skips the system loader and the chain walk: it uses only this loader's findClass, which
     * still returns an already-defined class through loadedClass instead of defining it again.
     */
    public Class<?> reLoadClass(String name) throws ClassNotFoundException {
        return this.findClass(name);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if(this.loadedClass.contains(name)){
            return super.loadClass(name);
        }

        // Refuses names that did not come from this loader's class map, even when the shared
        // container holds bytes for them from another loader.
        if((!this.readyToLoadClass.contains(name)) && (!this.readyToLoadClass.contains(name.replace(".","/")))){
            throw new ClassNotFoundException("class:"+name+" not found by class loader:"+this.getClass()
                    .getName()+" because this class loader can not load this class");
        }

        MisaRiaContainer classContainer = misaRiaContainerManager.getContainer(MisaRiaContainerType.CLASS);
        if(classContainer.get(name) == null){
            this.logger.debug("class:"+name+" not found in class factory by this class loader:"+this.getClass()
                    .getName());
            name = name.replace(".","/");
            this.logger.debug("replaced . to / in class correctlyClassName:"+name);
            if(classContainer.get(name) == null) {
                this.logger.debug("replaced class:" + name + " not found in class factory by this class loader:" +
                        this.getClass().getName());
                throw new ClassNotFoundException("class:"+name+" not found by class loader:"+this.getClass()
                        .getName());
            }else{
                this.logger.debug("replaced class:"+name+" found in class factory by this class loader:"+this.getClass
                        ().getName()+" and will be loaded to JVM by super ClassLoader (not parent)");
                byte[] classBuff = (byte[]) classContainer.get(name);
                // The name is converted back to dot form before defining, so defineClass and
                // loadedClass get the binary name.
                name = name.replace("/",".");
                Class<?> clazz = super.defineClass(name,classBuff,0,classBuff.length);
                // Recording the name after defineClass lets a later request take the
                // findLoadedClass route instead of defining twice; setPackage then registers the
                // class's package.
                this.loadedClass.add(name);
                this.setPackage(name);
                return clazz;
            }
        }else{
            this.logger.debug("class:"+name+" found in class factory by this class loader:"+this.getClass()
                    .getName()+" and will be loaded to JVM by super class loader (not parent)");
            byte[] classBuff = (byte[]) classContainer.get(name);
            Class<?> clazz = super.defineClass(name,classBuff,0,classBuff.length);
            this.loadedClass.add(name);
            this.setPackage(name);
            return clazz;
        }
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        try {
            name = MisaRiaUtil.removeControlCodeFromClassName(name,this);
        } catch (MisaRiaUtilException e) {
            throw new MisaRiaBaseClassLoaderException("an error occurred during removing control code from class name" +
                    " caused by:",e);
        }
        if(!isInitialized){
            throw new MisaRiaBaseClassLoaderException("class loader:"+this.getClass()
                    .getName()+" not initialized, invoke initialize() on this class loader  clear load classes");
        }

        this.logger.debug("trying find resource:"+name+" in this class loader:"+this.getClass().getName()+" by super "+
                "class loader (not parent):"+super.getClass().getName());

        InputStream inputStream =  super.getResourceAsStream(name);
        if(inputStream != null){
            this.logger.debug("resource:"+name+" found in this class loader:"+this.getClass()
                    .getName()+" by super (not parent) class loader:"+super.getClass().getName());
            return inputStream;
        }else{
            this.logger.debug("resource:"+name+" not found in this class loader:"+this.getClass()
                    .getName()+" by super (not parent) class loader:"+super.getClass().getName());
            MisaRiaContainer resourceContainer = misaRiaContainerManager.getContainer(MisaRiaContainerType.RESOURCE);
            // Every hit wraps the stored array in a new ByteArrayInputStream, so callers get
            // independent streams over the same bytes.
            byte[] byte_buff = (byte[]) resourceContainer.get(name);

            if(byte_buff != null){
                this.logger.debug("resource:"+name+" in resource factory by class loader:"+this.getClass()
                        .getName()+" found");
                return new ByteArrayInputStream(byte_buff);
            }else{
                this.logger.debug("resource:"+name+" in resource factory by class loader:"+this.getClass()
                        .getName()+" not found");
                // Null tells the caller the resource is absent, as the ClassLoader contract
                // expects.
                return null;
            }

        }
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        try {
            name = MisaRiaUtil.removeControlCodeFromClassName(name,this);
        } catch (MisaRiaUtilException e) {
            throw new MisaRiaBaseClassLoaderException("an error occurred during removing control code from class name" +
                    " caused by:",e);
        }

        this.logger.debug("trying find url resources:"+name+" in this class loader:"+this.getClass().getName());
        MisaRiaContainer urlContainer = misaRiaContainerManager.getContainer(MisaRiaContainerType.URL);
        Enumeration<URL> enumeration;

        List<URL> list = (List<URL>) urlContainer.get(name);

        if(list != null){
            enumeration = Collections.enumeration(list);
            this.logger.debug("url resources:"+name+" in url factory by this class loader:"+this.getClass().getName()
                    +" found");
            for(URL url: list){
                this.logger.debug("url resources (element at list) name:"+name+" url:"+url);
            }
            this.logger.debug("enumeration returns by this class loader:"+this.getClass().getName()+"\r\n");
        }else{
            this.logger.debug("url resources:"+name+" not found in this class loader:"+this.getClass()
                    .getName()+" and now trying find by super (not parent) class loader:"+
                    super.getClass().getName());
            enumeration = super.getResources(name);
            if(enumeration != null) {
                this.logger.debug("url resources:" + name + " found in this class loader:" + this.getClass()
                        .getName() + " by super (not parent) class loader:" + super.getClass().getName());
                List<URL> _list = Collections.list(enumeration);
                for(URL url: _list){
                    this.logger.debug("url resources (element at list) name:"+name+" url:"+url);
                }
                // the original enumeration was consumed while logging
                enumeration = Collections.enumeration(_list);
            }else{
                this.logger.debug("url resources:"+name+" not found in this class loader:"+this.getClass()
                        .getName()+" by super (not parent) class loader:"+super.getClass().getName());
            }
        }

        return enumeration;
    }

    @Override
    public URL getResource(String name) {
        try {
            name = MisaRiaUtil.removeControlCodeFromClassName(name,this);
        } catch (MisaRiaUtilException e) {
            throw new MisaRiaBaseClassLoaderException("an error occurred during removing control code from class name" +
                    " caused by:",e);
        }

        this.logger.debug("trying find url resource:" + name + " in this class loader:" + this.getClass().getName());

        URL resultUrl = null;

        MisaRiaContainer urlContainer = misaRiaContainerManager.getContainer(MisaRiaContainerType.URL);
        List<URL> list = (List<URL>) urlContainer.get(name);

        if(list != null){
            if(list.size() > 1){
                this.logger.debug("too many elements for resource name:"+name+"\n");
                for(URL url: list){
                    this.logger.debug("resource name:"+name+" url:"+url+"\n");
                }
                resultUrl = list.get(0);
                this.logger.debug("first element from list will be returned:"+resultUrl+" by this " +
                        "class loader:" + this.getClass().getName()+"\r\n");
            }else if(list.size() == 1){
                resultUrl  = list.get(0);
            }
        }else {

            this.logger.debug("url resource:" + name + " not found in this class loader:" + this.getClass()
                    .getName() + " and now trying find by super (not parent) class loader:" +
                    super.getClass().getName());
            resultUrl = super.getResource(name);
            if (resultUrl != null) {
                this.logger.debug("url resource:" + name + " found in this class loader:" + this.getClass().getName
                        () + " by super (not parent) class loader:" + super.getClass().getName() + ", result url:" +
                        resultUrl);
            } else {
                this.logger.debug("url resource:" + name + " not found in this class loader:" + this.getClass()
                        .getName() + " by super (not parent) class loader:" + super.getClass().getName());
            }
        }
        return resultUrl;
    }

    // registers a Package for the defined class through ClassLoader's private "packages" map
    private void setPackage(String className){
        try {
            Field field = ClassLoader.class.getDeclaredField("packages");
            field.setAccessible(true);
            Map packages = (Map) field.get(this);
            Constructor<Package> constructor = Package.class
                    .getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class,
                            String.class, String.class, URL.class, ClassLoader.class);
            constructor.setAccessible(true);
            final String packageName = MisaRiaUtil.getPackageName(className);
            final Package packageObj = constructor.newInstance(packageName, null, null, null, null, null, null, null, this);
            packages.put(packageName, packageObj);
        } catch (Throwable th) {
            this.logger.error("an error occurred during accessing private field caused by:", th);
        }
    }
}
