package com.elvano.pushUtils.utils;

public class ReflectUtil {

    /**
     * Calls the public method without parameters of that name, on target or, when target is null,
     * as a static method.
     */
    public static Object invoke(Class<?> clazz, Object target, String methodName) throws Exception {
        return clazz.getMethod(methodName).invoke(target);
    }
}
