/*
 * Reads a display's rotation by calling getRotation through reflection, with the method looked up
 * once when the class loads; if the lookup or the call fails, 0 is returned instead.
 */
package com.cynoza;

import android.view.Display;

import java.lang.reflect.Method;

public final class DisplayCompat {
    private static Method getRotationMethod = ReflectUtil.findMethod(Display.class, "getRotation", null);
    
    /**
     * Get the display rotation
     * 
     * @param display  Display object
     * @return The current display rotation
     */
    public static int getDisplayRotation(Display display) {
        int rotation = 0;
        if (getRotationMethod != null) {
            try {
                // Any failure, or a result that is not an Integer, leaves rotation at 0.
                Object result = ReflectUtil.invoke(getRotationMethod, display, null);
                if (result instanceof Integer) {
                    rotation = ((Integer)result).intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rotation;
    }
}
