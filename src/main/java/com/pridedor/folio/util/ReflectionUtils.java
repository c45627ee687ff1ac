package com.pridedor.folio.util;

import java.lang.reflect.Method;

/**
 * Finds methods whose signature differs between host versions.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * @return the first public method of the class with that name and number of parameters, or
     *         null when there is none.
     */
    public static Method getMethod(Class<?> type, String name, int parameterCount) {
        // getMethods lists public methods only, inherited ones included, in no set order; with
        // overloads of the same arity, any one may come back.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
                return method;
            }
        }
        return null;
    }
}
