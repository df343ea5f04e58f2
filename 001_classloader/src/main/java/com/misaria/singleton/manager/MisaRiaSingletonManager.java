package com.misaria.singleton.manager;

import com.misaria.common.singleton.manager.annotation.MisaRiaInject;
import com.misaria.common.singleton.manager.annotation.MisaRiaPostCreateInit;
import com.misaria.common.singleton.manager.annotation.MisaRiaSingleton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the single instances of the server, by name and by class. Instances of @MisaRiaSingleton
 * classes are created on first request; externally produced ones are registered by the starter.
 */
public class MisaRiaSingletonManager {

    private static final Map<String, Object> instanceObjectByName = new HashMap<>();
    private static final Map<Class<?>, Object> instanceObjectByClass = new HashMap<>();

    /**
     * Injects and post-create initializes an instance made outside this manager, then keeps it
     * under the name and under its class.
     */
    public static synchronized void registerInstanceObject(String name, Object instanceObject) {
        initializeInstanceObject(instanceObject);
        instanceObjectByName.put(name, instanceObject);
        instanceObjectByClass.put(instanceObject.getClass(), instanceObject);
    }

    public static synchronized Object getInstanceObjectByName(String name) {
        Object instanceObject = instanceObjectByName.get(name);
        if (instanceObject == null) {
            throw new IllegalStateException("no instance object registered under name:" + name);
        }
        return instanceObject;
    }

    /**
     * Returns the kept instance of the class, creating it first for a @MisaRiaSingleton class that
     * is not externally produced.
     */
    public static synchronized Object getInstanceObjectByClass(Class<?> clazz) {
        Object instanceObject = instanceObjectByClass.get(clazz);
        if (instanceObject != null) {
            return instanceObject;
        }
        MisaRiaSingleton misaRiaSingleton = clazz.getAnnotation(MisaRiaSingleton.class);
        if (misaRiaSingleton == null || misaRiaSingleton.externallyProduced()) {
            throw new IllegalStateException("no instance object of class:" + clazz.getName() + " registered and " +
                    "it can not be created by singleton manager");
        }
        try {
            instanceObject = clazz.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("can not create instance object of class:" + clazz.getName() +
                    " caused by:", e);
        }
        initializeInstanceObject(instanceObject);
        instanceObjectByClass.put(clazz, instanceObject);
        return instanceObject;
    }

    /**
     * Fills the @MisaRiaInject fields, then runs the @MisaRiaPostCreateInit methods.
     */
    private static void initializeInstanceObject(Object instanceObject) {
        Class<?> clazz = instanceObject.getClass();
        try {
            for (Field field : clazz.getDeclaredFields()) {
                MisaRiaInject misaRiaInject = field.getAnnotation(MisaRiaInject.class);
                if (misaRiaInject != null) {
                    field.setAccessible(true);
                    field.set(instanceObject, misaRiaInject.name().isEmpty() ?
                            getInstanceObjectByClass(field.getType()) : getInstanceObjectByName(misaRiaInject.name()));
                }
            }
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.isAnnotationPresent(MisaRiaPostCreateInit.class)) {
                    method.setAccessible(true);
                    method.invoke(instanceObject);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can not initialize instance object of class:" + clazz.getName() +
                    " caused by:", e);
        }
    }
}
