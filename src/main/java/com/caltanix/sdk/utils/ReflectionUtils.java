/*
 * Finds and calls methods by name at run time, so the code can use classes that may be missing.
 * The public entry points resolve a class, or for instance calls an object, and hand it to invoke.
 * invoke picks the method either by its exact parameter types or, when types is null, by name and
 * argument count. Any throwable goes to fail, which logs it and returns null, so a null result can
 * mean a failure or a method that returned null or void.
 */
package com.caltanix.sdk.utils;

import java.lang.reflect.Method;

/**
 * Calls into classes that may not be installed. Every failure (no class, no method, an exception
 * inside) is logged and gives null.
 */
public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            // getMethod sees only public methods, inherited ones included.
            return invoke(Class.forName(className), null, methodName, types, args, false);
        } catch (Throwable e) {
            return fail(className, methodName, e);
        }
    }

    public static Object invokePrivateStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            // declared=true uses getDeclaredMethod, which finds private methods of this class but
            // not inherited ones.
            return invoke(Class.forName(className), null, methodName, types, args, true);
        } catch (Throwable e) {
            return fail(className, methodName, e);
        }
    }

    /** target is the object, or a class name whose static getInstance() gives it. */
    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] types, Object... args) {
        try {
            // A String target is taken as a class name. Its public getInstance is found by name
            // with zero arguments, because null args becomes an empty array.
            Object object = target instanceof String
                    ? invoke(Class.forName((String) target), null, "getInstance", null, null, false) : target;
            // A null target, or a null from getInstance, returns null without logging.
            if (object == null) {
                return null;
            }
            // getClass gives the runtime class, so methods public on a subclass are found too.
            return invoke(object.getClass(), object, methodName, types, args, false);
        } catch (Throwable e) {
            return fail(String.valueOf(target), methodName, e);
        }
    }

    private static Object invoke(Class<?> clazz, Object target, String methodName, Class<?>[] types, Object[] args,
                                 boolean declared) throws Exception {
        Object[] actual = args == null ? new Object[0] : args;
        Method method = null;
        if (types != null) {
            method = declared ? clazz.getDeclaredMethod(methodName, types) : clazz.getMethod(methodName, types);
        } else {
            // Without types, the first method whose name and parameter count match is used. With
            // overloads of equal arity, the pick depends on the unspecified order of the
            // reflection array.
            for (Method m : declared ? clazz.getDeclaredMethods() : clazz.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterTypes().length == actual.length) {
                    method = m;
                    break;
                }
            }
            if (method == null) {
                throw new NoSuchMethodException(clazz.getName() + "." + methodName);
            }
        }
        // setAccessible allows calls to private methods and to public methods of non-public
        // classes.
        method.setAccessible(true);
        // An exception thrown inside the called method arrives wrapped in
        // InvocationTargetException, and fail logs that wrapper.
        return method.invoke(target, actual);
    }

    private static Object fail(String target, String methodName, Throwable e) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "invoke " + target + "." + methodName + " failed: " + e);
        return null;
    }
}
