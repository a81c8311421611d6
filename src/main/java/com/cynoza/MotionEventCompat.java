/*
 * Reads pointer coordinates and counts from a MotionEvent through getPointerCount, getX(int) and
 * getY(int), each found by reflection once at class load. Each accessor falls back to 0 when its
 * method is missing or the call fails. getPinchDistance combines the pointer count with the
 * coordinates of pointers 0 and 1.
 */
package com.cynoza;

import android.util.FloatMath;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * MotionEvent wrapper class. In this version, it is tuned for only reading.
 * 
 */
public final class MotionEventCompat {
    private static Method getPointerCountMethod = ReflectUtil.findMethod(MotionEvent.class,
                                                                         "getPointerCount", null);
    private static Method getXMethod = ReflectUtil.findMethod(MotionEvent.class, "getX",
                                                              new Class[] { int.class });
    private static Method getYMethod = ReflectUtil.findMethod(MotionEvent.class, "getY",
                                                              new Class[] { int.class });
    
    public static float getPointerX(MotionEvent event, int index) {
        float x = 0.0f;
        if (getXMethod != null) {
            // The index is boxed so Method.invoke can unbox it to the int parameter; a null
            // result, from a missing method or a failed call, keeps x at 0.
            Object result = invoke(getXMethod, event, new Object[] { new Integer(index) });
            if (result != null) {
                x = ((Float)result).floatValue();
            }
        }

        return x;
    }

    public static float getPointerY(MotionEvent event, int index) {
        float y = 0.0f;
        if (getYMethod != null) {
            Object result = invoke(getYMethod, event, new Object[] { new Integer(index) });
            if (result != null) {
                y = ((Float)result).floatValue();
            }
        }

        return y;
    }

    /**
     * Get pointer count
     * @param event
     * @return Pointer count
     */
    public static int getPointerCount(MotionEvent event) {
        int count = 0;
        if (getPointerCountMethod != null) {
            Object result = invoke(getPointerCountMethod, event, null);
            if (result != null) {
                return ((Integer)result).intValue();
            }
        }
        // Without the reflective count, only a down or move action counts as one pointer; any
        // other action, such as ACTION_UP, gives 0.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            count = 1;
        }
        return count;
    }

    public static float getPinchDistance(MotionEvent event) {
        float d = 0.0f;
        // Euclidean distance between pointers 0 and 1, so (10,20) and (13,24) give 5; with one
        // pointer or none it stays 0.
        if (getPointerCount(event) > 1) {
            float dx = getPointerX(event, 0) - getPointerX(event, 1);
            float dy = getPointerY(event, 0) - getPointerY(event, 1);
            d = FloatMath.sqrt(dx * dx + dy * dy);
        }
        return d;
    }

    /**
     * Catches and prints every exception, so callers see only a null result.
     */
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
