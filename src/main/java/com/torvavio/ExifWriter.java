/*
 * Writes EXIF tags into an image file through android.media.ExifInterface, reached only by
 * reflection. The class and its getAttribute, getAttributeInt, setAttribute and saveAttributes
 * methods are resolved once at class load, and each instance wraps one ExifInterface built for a
 * file path. Callers get an instance from open, set tags, and must call save (writeTags does this
 * itself) before the changes reach the file. Lookup and call failures are printed and skipped
 * rather than thrown.
 */
package com.torvavio;

import android.os.Build;

import com.cynoza.ReflectUtil;
import com.util.AppUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifWriter {
    
    /**
     * Stays null when the class or its constructor is unavailable; calls on it then fail inside
     * invoke and are swallowed.
     */
    private Object exif = null;
    
    private static Class exifClass = loadExifClass("android.media.ExifInterface");
    
    /**
     * These explicit null initializers run before the static block at the end of the class, which
     * fills them; moving that block above them would reset the found methods to null.
     */
    private static Method getAttributeMethod = null;
    private static Method getAttributeIntMethod = null;
    private static Method setAttributeMethod = null;
    private static Method saveAttributesMethod = null;
    
    private ExifWriter(String filePath) {
        if(exifClass != null) {
            exif = newExifObject(filePath);
        }
    }
    
    public static ExifWriter open(String filePath) {
        return new ExifWriter(filePath);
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
    
    private static Class loadExifClass(String exifClazz) {
        Class exifCls = null;
        try {
            exifCls = Class.forName(exifClazz);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        return exifCls;
    }
    
    private static Object newExifObject(String filePath) {
        Object exifObj = null;
        
        try {
            // filePath.getClass() selects the String constructor; a null path throws here and
            // leaves the object null.
            exifObj = exifClass.getConstructor(filePath.getClass()).newInstance(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return exifObj;
    }
    
    private void setDateTime() {
        Date now = new Date();
        now.setTime(System.currentTimeMillis());
        
        // EXIF DateTime layout, with colons in the date part and a 24-hour clock, in the device's
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        String dateString = formatter.format(now);
        setStringAttribute("DateTime", dateString);
    }
    
    public void writeTags() {
        setStringAttribute("Make", Build.BRAND);
        setStringAttribute("Model", Build.MODEL);
        setStringAttribute("Software", AppUtils.describeApp());
        setStringAttribute("Copyright", "ExampleSoft");
       
        setDateTime();
        
        // Saving last flushes all five tags set above in one write.
        save();
    }
    
    public void setIntAttribute(String tag, int attribute) {
        if(setAttributeMethod != null) {
            // The int is stored as its decimal text, so 6 becomes "6", because setAttribute takes
            // strings.
            invoke(setAttributeMethod, exif, new Object[]{tag, String.format("%d", attribute)});
        }
    }
    
    public void setStringAttribute(String tag, String attribute) {
        if(setAttributeMethod != null) {
            invoke(setAttributeMethod, exif, new Object[]{tag, attribute});
        }
    }
    
    /**
     * Save all the specified attributes.
     */
    public void save() {
        if(saveAttributesMethod != null) {
            invoke(saveAttributesMethod, exif, null);
        }
    }
    
    static {
        if(exifClass != null) {
            getAttributeMethod = ReflectUtil.findMethod(exifClass, "getAttribute", new Class[]{String.class});
            
            getAttributeIntMethod = ReflectUtil.findMethod(exifClass, "getAttributeInt", new Class[]{String.class, Integer.class});
            
            setAttributeMethod = ReflectUtil.findMethod(exifClass, "setAttribute", new Class[]{String.class, String.class});
            
            saveAttributesMethod = ReflectUtil.findMethod(exifClass, "saveAttributes", null);
        }
    }
    
    
}
