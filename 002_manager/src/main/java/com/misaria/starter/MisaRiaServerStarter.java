package com.misaria.starter;

import com.misaria.classloader.manager.MisaRiaClassLoaderManager;
import com.misaria.common.configuration.microservice.MisaRiaMicroserviceConfiguration;
import com.misaria.common.container.microservice.MisaRiaMicroserviceContainer;
import com.misaria.common.microservice.information.type.MisaRiaCommonMicroserviceType;
import com.misaria.singleton.manager.MisaRiaSingletonManager;
import com.misaria.starter.logger.manager.base.MisaRiaStarterLoggerManager;

import java.io.File;
import java.util.Arrays;

/**
 * Starts the server from &lt;server home&gt;/start: builds the class loader chain of the main server or
 * of a microservice, initializes it and runs the main class through its last loader.
 */
public class MisaRiaServerStarter {

    private static final String USAGE = "usage: java -cp <classpath> " + MisaRiaServerStarter.class.getName() +
            " [NATIVE|SERVLET <microserviceName>] <mainClass> [args...]";

    public static void main(String[] args) throws Exception {
        MisaRiaCommonMicroserviceType misaRiaCommonMicroserviceType = null;
        int mainClassIndex = 0;
        if (args.length > 0 && ("NATIVE".equals(args[0]) || "SERVLET".equals(args[0]))) {
            misaRiaCommonMicroserviceType = MisaRiaCommonMicroserviceType.valueOf(args[0]);
            mainClassIndex = 2;
        }
        if (args.length <= mainClassIndex) {
            System.err.println(USAGE);
            System.exit(1);
        }

        // the server home is the parent of the working directory
        File serverHome = new File(new File(".").getCanonicalPath()).getParentFile();
        MisaRiaSingletonManager.registerInstanceObject("serverStarterLoggerContainer",
                new MisaRiaStarterLoggerManager(new File(serverHome, "logs")));

        boolean isMicroservice = misaRiaCommonMicroserviceType != null;
        if (isMicroservice) {
            MisaRiaMicroserviceContainer.getInstance().setMisaRiaMicroserviceConfiguration(
                    new MisaRiaMicroserviceConfiguration(args[1], misaRiaCommonMicroserviceType));
        }

        // externally produced: created here, then injected and post-created by the singleton manager
        MisaRiaClassLoaderManager misaRiaClassLoaderManager = new MisaRiaClassLoaderManager(isMicroservice);
        MisaRiaSingletonManager.registerInstanceObject("misaRiaClassLoaderManager", misaRiaClassLoaderManager);

        ClassLoader classLoader = misaRiaClassLoaderManager.doInitializeClassLoadersSequenceAndSetClassLoaderToCurrentThread();
        Class<?> mainClass = Class.forName(args[mainClassIndex], true, classLoader);
        mainClass.getMethod("main", String[].class).invoke(null,
                (Object) Arrays.copyOfRange(args, mainClassIndex + 1, args.length));
    }
}
