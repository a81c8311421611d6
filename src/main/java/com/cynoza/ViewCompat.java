/*
 * Sets a view's rotation by calling setRotation(float) through reflection; the method is looked up
 * once at class load, and when it is missing or the call fails nothing changes beyond a printed
 * stack trace.
 */
package com.cynoza;

import android.view.View;

import java.lang.reflect.Method;

public final class ViewCompat {
    private static Method setRotationMethod = ReflectUtil.findMethod(View.class,
            "setRotation", new Class[] {float.class});
    
    public static void setViewRotation(View view, float rotationDegrees) {
        if (setRotationMethod != null) {
            // rotationDegrees is autoboxed to Float and unboxed again by Method.invoke.
            invoke(setRotationMethod, view, new Object[] {rotationDegrees});
        }
    }
    
    private static Object invoke(Method method, Object obj, Object[] argsArray) {
        Object res = null;
        
        try {
            res = ReflectUtil.invoke(method, obj, argsArray);
        } catch (Exception e) {
            // Get here if couldn't invoke the method
            e.printStackTrace();
           
        }
        
        return res;
    }
}
