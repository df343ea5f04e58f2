package com.misaria.classloader.test;

import com.misaria.singleton.manager.MisaRiaSingletonManager;
import com.misaria.starter.logger.manager.base.MisaRiaStarterLoggerManager;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * The server home of a test JVM: the parent of the working directory Surefire gives it
 * (target/server/start). Class files, jars and resource files are made here by the tests, so that
 * their classes are not on the test class path.
 */
public class MisaRiaTestServerHome {

    public static final File SERVER_HOME = new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile();

    /**
     * Every directory compiled into so far, the class path of the next compilation.
     */
    private static final List<File> compiledDirectories = new ArrayList<>();

    /**
     * Empties the server home but start/, and registers the starter logger manager as the starter
     * does.
     */
    public static void prepare() throws IOException {
        for (File file : SERVER_HOME.listFiles()) {
            if (!file.getName().equals("start")) {
                delete(file);
            }
        }
        MisaRiaSingletonManager.registerInstanceObject("serverStarterLoggerContainer",
                new MisaRiaStarterLoggerManager(new File(SERVER_HOME, "logs")));
    }

    /**
     * Writes the entries, each a name followed by its content, into the directory (relative to the
     * server home): a .java entry is compiled there against the classes written before, any other is
     * written as it is.
     */
    public static File write(String directoryPath, String... entries) throws IOException {
        File directory = new File(SERVER_HOME, directoryPath);
        File sourceDirectory = new File(SERVER_HOME, "build/sources" + compiledDirectories.size());
        List<File> sourceFiles = new ArrayList<>();
        for (int i = 0; i < entries.length; i += 2) {
            boolean isSource = entries[i].endsWith(".java");
            File file = new File(isSource ? sourceDirectory : directory, entries[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), entries[i + 1].getBytes(StandardCharsets.UTF_8));
            if (isSource) {
                sourceFiles.add(file);
            }
        }
        if (!sourceFiles.isEmpty()) {
            directory.mkdirs();
            JavaCompiler javaCompiler = ToolProvider.getSystemJavaCompiler();
            StandardJavaFileManager fileManager = javaCompiler.getStandardFileManager(null, null, null);
            fileManager.setLocation(StandardLocation.CLASS_OUTPUT, Collections.singleton(directory));
            fileManager.setLocation(StandardLocation.CLASS_PATH, compiledDirectories);
            if (!javaCompiler.getTask(null, fileManager, null, null, null,
                    fileManager.getJavaFileObjectsFromFiles(sourceFiles)).call()) {
                throw new IllegalStateException("compilation of " + sourceFiles + " failed");
            }
        }
        compiledDirectories.add(directory);
        return directory;
    }

    /**
     * Packs the entries, written as by write(), into a jar at the path under the server home.
     */
    public static File jar(String jarPath, String... entries) throws IOException {
        File classDirectory = write("build/classes" + compiledDirectories.size(), entries);
        File jarFile = new File(SERVER_HOME, jarPath);
        jarFile.getParentFile().mkdirs();
        try (JarOutputStream jarOutputStream = new JarOutputStream(new FileOutputStream(jarFile))) {
            pack(jarOutputStream, classDirectory, "");
        }
        return jarFile;
    }

    public static String read(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int length; (length = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void pack(JarOutputStream jarOutputStream, File directory, String prefix) throws IOException {
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                pack(jarOutputStream, file, prefix + file.getName() + "/");
            } else {
                jarOutputStream.putNextEntry(new JarEntry(prefix + file.getName()));
                Files.copy(file.toPath(), jarOutputStream);
                jarOutputStream.closeEntry();
            }
        }
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
