package com.dh.framework.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls into classes that may be missing from the app, by name.
 */
public class Reflection {

    /**
     * Invokes the public static method of className with the given parameter types and returns its
     * result. A missing class or method, or an exception thrown by the method itself, comes back
     * as an exception (the method's own one unwrapped when it is an Exception).
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
                                            Object... args) throws Exception {
        Method method = Class.forName(className).getMethod(methodName, parameterTypes);
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }
}
