/*
 * Reflection helpers: findMethod resolves a public method so callers can cache it, invoke calls a
 * cached Method and passes its exceptions up, and invokeMethod does lookup and call together while
 * turning any error into a null result.
 */
package com.cynoza;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil {
    
    public static Object invokeMethod(Class methodClazz, Object obj, String method,
            Class[] argsType, Object[] argsArray) {
        try {
            // getMethod takes a null argsType as no parameters.
            Method m = methodClazz.getMethod(method, argsType);
            if(m != null) {
                return m.invoke(obj, argsArray);
            }
        } catch (Exception e) {
            // Get here if couldn't find or invoke the method
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static Object invoke(Method method, Object obj, Object[] argsArray) 
        throws IllegalAccessException, InvocationTargetException {
        // A null method yields null rather than an exception, so the result of a failed lookup can
        // be passed straight in.
        if(method != null) {
            return method.invoke(obj, argsArray);
        } else {
            return null;
        }
    }
    
    public static Method findMethod(Class methodClazz, String method,
            Class[] argsType) {
        Method m = null;
        try {
            m = methodClazz.getMethod(method, argsType);
        } catch (Exception e) {
            // Get here if couldn't find the method
            e.printStackTrace();
        }
        return m;
    }
}
