package com.misaria.common.container.system;

/**
 * Holds the class loader the server runs on: the last loader of the chain, once it is initialized.
 */
public class MisaRiaSystemContainer {

    private static final MisaRiaSystemContainer INSTANCE = new MisaRiaSystemContainer();

    private volatile ClassLoader classLoader;

    public static MisaRiaSystemContainer getInstance() {
        return INSTANCE;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
