/*
 * Gives tests reflective access that bypasses constructors and visibility. `of` creates an
 * instance through the JDK's internal allocateInstance, so no constructor or field initializer
 * runs and every field starts at null, zero or false. `get` and `set` reach a field by name on the
 * object's class or any superclass, or a static field when the owner passed is a Class. `call`
 * invokes a declared method by name and argument count.
 */
package com.telvaria.tapresort.party.android;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test helper: makes an object without running its constructor (to reach a countdown without the
 * dialog built around it), and reads, writes or calls private members.
 */
public final class Bare {
    private Bare() {
    }

    public static <T> T of(Class<T> type) throws Exception {
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Method allocate = unsafe.getType().getMethod("allocateInstance", Class.class);
        return type.cast(allocate.invoke(unsafe.get(null), type));
    }

    public static Object get(Object owner, String name) throws Exception {
        // A Class owner means a static field, so the receiver given to Field.get is null.
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    public static Object call(Object owner, String name, Object... args) throws Exception {
        for (Method m : owner.getClass().getDeclaredMethods()) {
            // Only the runtime class's own declared methods are searched, matched by name and
            // argument count. With two such overloads the first in getDeclaredMethods order wins,
            // and an exception the method throws arrives wrapped in InvocationTargetException.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(owner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // Climbs one superclass per miss; past Object it rethrows the last
                // NoSuchFieldException.
                if ((type = type.getSuperclass()) == null) {
                    throw e;
                }
            }
        }
    }
}
