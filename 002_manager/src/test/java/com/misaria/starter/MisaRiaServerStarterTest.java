/*
 * Builds a server home of compiled jars and resource files once, then runs the starter in a
 * separate JVM and checks its merged output and exit status. Each generated main class prints a
 * greeting from the external jar and the first line of a resource found through the context class
 * loader. Which greeting and which line come out therefore shows which jars and resource folders
 * the starter made visible.
 */
package com.misaria.starter;

import com.misaria.classloader.base.MisaRiaBaseClassLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.misaria.classloader.test.MisaRiaTestServerHome.SERVER_HOME;
import static com.misaria.classloader.test.MisaRiaTestServerHome.jar;
import static com.misaria.classloader.test.MisaRiaTestServerHome.prepare;
import static com.misaria.classloader.test.MisaRiaTestServerHome.read;
import static com.misaria.classloader.test.MisaRiaTestServerHome.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the starter as a child java process in the server home made here, with 001 and 002 alone on
 * its class path.
 */
class MisaRiaServerStarterTest {

    /**
     * The three placeholders are package, class name and resource path; the program's first
     * argument becomes the name passed to greet.
     */
    private static final String MAIN = "package %s; public class %s { public static void main(String[] args) throws Exception {"
            + " System.out.println(ext.Greeter.greet(args[0]));"
            + " java.io.InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(\"%s\");"
            + " System.out.println(new java.io.BufferedReader(new java.io.InputStreamReader(in, \"UTF-8\")).readLine()); } }";

    @BeforeAll
    static void writeServerHome() throws Exception {
        prepare();
        jar("server-lib/external/greeter.jar", "ext/Greeter.java",
                "package ext; public class Greeter { public static String greet(String name) { return \"Hello, \" + name + \"!\"; } }");
        // Both main classes need ext.Greeter from greeter.jar at run time, so they only work if
        // the starter adds server-lib/external.
        jar("server-lib/self/app.jar", "app/Main.java", String.format(MAIN, "app", "Main", "motd.txt"));
        write("server-lib/resources", "motd.txt", "motd of the server");
        jar("microservices/shop/lib/shop.jar", "shop/ShopMain.java", String.format(MAIN, "shop", "ShopMain", "shop.properties"));
        write("microservices/shop/resources", "shop.properties", "currency=EUR");
        // Web has resources but no lib jar, so the servlet test runs app.Main from server-lib/self
        // against web's own motd.txt.
        write("microservices/web/resources", "motd.txt", "motd of web");
    }

    /**
     * The class path holds only the code-source locations of the class-loader and starter modules,
     * and the child runs in SERVER_HOME/start.
     */
    private static String start(int expectedExitValue, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File(MisaRiaBaseClassLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI()) +
                        File.pathSeparator +
                        new File(MisaRiaServerStarter.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                MisaRiaServerStarter.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(new File(SERVER_HOME, "start"))
                .redirectErrorStream(true).start();
        // Reading to the end before waitFor keeps the child from blocking on a full pipe; the
        // output also serves as the assertion message.
        String output = read(process.getInputStream());
        assertEquals(expectedExitValue, process.waitFor(), output);
        return output;
    }

    @Test
    void mainServerRunsTheSelfJarWithTheExternalJarAndTheServerResources() throws Exception {
        assertEquals("Hello, Ada!\nmotd of the server\n", start(0, "app.Main", "Ada"));
    }

    @Test
    void nativeMicroserviceRunsItsLibJarWithItsResources() throws Exception {
        // After the mode come the microservice name and main class; the last "shop" reaches main
        // as args[0].
        assertEquals("Hello, shop!\ncurrency=EUR\n", start(0, "NATIVE", "shop", "shop.ShopMain", "shop"));
    }

    @Test
    void servletMicroserviceResourcesComeAheadOfTheServerResources() throws Exception {
        assertEquals("Hello, web!\nmotd of web\n", start(0, "SERVLET", "web", "app.Main", "web"));
    }

    @Test
    void withoutMainClassTheUsageIsPrintedAndTheStatusIs1() throws Exception {
        // Mode and name without a main class make the starter print usage and exit with 1.
        assertTrue(start(1, "NATIVE", "shop").startsWith("usage: "));
    }
}
