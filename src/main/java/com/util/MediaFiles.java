/*
 * Manages the app's folders on external storage and the names and files of captured media. The
 * root folder and its Log, Image, Original and Share subfolders are computed once and cached in
 * statics, and each getter call recreates its folder if it is missing. Media types are integer
 * codes packed from extension text, which nextImageName, newTimestampName and saveBitmap use to
 * choose extensions and compression. nextImageName reads the capture counter from SharedPrefsUtil,
 * and only saveCaptureNumber writes it back.
 */
package com.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.camera.ImageQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaFiles
{

    private static MediaFiles instance = null;
    private static String rootDir = null;
    private static String imageDir = null;
    private static String originalDir = null;
    private static String shareDir = null;
    private static String logDir = null;
    private static int captureNumber = 0;

    /**
     * Zero is also what typeFromPath returns for a path without a usable extension.
     */
    public static int defaultType = 0;
    /**
     * Computed once at class load and compared with ==. "jpg" and "jpeg" get different codes, so
     * callers test both.
     */
    public static final int TYPE_JPG = typeCodeOf("jpg");
    public static final int TYPE_JPEG = typeCodeOf("jpeg");
    public static final int TYPE_PNG = typeCodeOf("png");
    public static final int TYPE_BMP = typeCodeOf("bmp");
    public static final int TYPE_GIF = typeCodeOf("gif");
    public static final int TYPE_3GP = typeCodeOf("3gp");
    public static final int TYPE_MP4 = typeCodeOf("mp4");
    
    public static int typeFromPath(String path)
    {
        // No dot, or a dot only at index 0, gives 0. "/sd/IMG_0001.JPG" gives TYPE_JPG, because
        // "JPG" packs to the same code as "jpg".
        int i = path.lastIndexOf('.');
        if(i > 0)
        {
            String type = path.substring(i + 1);
            return typeCodeOf(type);
        }
        else
        {
            return 0;
        }
    }

    public static String getRootDir()
    {
        if(rootDir == null)
        {
            String cardDir = Environment.getExternalStorageDirectory().getPath();
            // Example: with storage at /sdcard the root is "/sdcard/MileRo/". The trailing
            // separator lets callers append file names directly.
            rootDir = cardDir + File.separator + "MileRo" + File.separator;
        }
        // Runs on every call, so a deleted folder is recreated.
        ensureDir(rootDir);
        return rootDir;
    }

    public static String nextImageName(int type)
    {
        String dir = getRootDir();
        // Types other than the three image codes fall back to ".png".
        String exName = ".png";
        if(type == TYPE_JPG)
            exName = ".jpg";
        else if(type == TYPE_JPEG)
            exName = ".jpeg";
        else if(type == TYPE_PNG)
            exName = ".png";
        String path;
        // The stored value replaces the in-memory counter, which is used only when nothing is
        // stored.
        captureNumber = SharedPrefsUtil.getInt("CaptureNumber", captureNumber);
        // Post-increment leaves captureNumber one past the returned number. Example: stored 7 and
        // IMG_0007.png already present leads to a try of IMG_0008.png. If that name is free it is
        // returned and captureNumber becomes 9. Numbers below four digits are zero-padded, and
        // files go in the root folder.
        do
        {
            path = String.format("%s%s%04d%s", new Object[] {
                dir, "IMG_", Integer.valueOf(captureNumber++), exName
            });
        } while(FileUtils.fileExists(path));
        return path;
    }
    
    public static String newTimestampName(String prefix, int type)
    {
        // Unlike nextImageName, an unknown type gets no extension at all.
        String result = prefix + System.currentTimeMillis();
        if(type == TYPE_JPG)
            result = result + ".jpg";
        else if(type == TYPE_JPEG)
            result = result + ".jpeg";
        else if(type == TYPE_PNG)
            result = result + ".png";
        return result;
    }
    
    public static String rebasePath(String newDir, String oldPath)
    {
        String path;
        int i;
        path = null;
        // Example: newDir "/sdcard/MileRo/Share/" with "/sdcard/MileRo/Image/a.jpg" gives
        // "/sdcard/MileRo/Share/a.jpg". A path with no separator gives null, and newDir must carry
        // its own trailing separator.
        i = oldPath.lastIndexOf(File.separator);
        if(i > -1)
        	path = newDir + oldPath.substring(i + 1);
        return path;
    }
    
    public static boolean saveBitmap(Bitmap bmp, String path, int type)
    {
        Bitmap.CompressFormat format;
    	FileOutputStream out;
        if(bmp == null)
            return false;
        try {
        	out= new FileOutputStream(path);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
      // JPEG for either jpeg code and PNG for everything else, at quality 100, which PNG ignores.
      format  = Bitmap.CompressFormat.PNG;
        if(type == TYPE_JPG || type == TYPE_JPEG)
            format = Bitmap.CompressFormat.JPEG;
        else if(type == TYPE_PNG)
            format = Bitmap.CompressFormat.PNG;
        // Returns true only when both compression and closing succeed.
        if(bmp.compress(format, 100, out)){
        	try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
        try {
        	out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
            return false;
    }

    public static String getLogDir()
    {
        if(logDir == null)
        {
            logDir = getRootDir() + "Log" + File.separator;
        }
        ensureDir(logDir);
        return logDir;
    }

	public static void addToMediaStore(String path)
    {
        // Removal runs before insertion for the same path, both given AppUtils.getContext().
        ImageQueue.removeFromMediaStore(AppUtils.getContext(), path);
        ImageQueue.insertImage(AppUtils.getContext(), path);
    }

    public static String getImageDir()
    {
        if(imageDir == null)
            imageDir = getRootDir() + "Image" + File.separator;
        ensureDir(imageDir);
        return imageDir;
    }

    // Packs up to six characters into 5-bit groups
    private static int typeCodeOf(String typeStr)
    {
        int len = typeStr.length() <= 6 ? typeStr.length() : 6;
        int value = 0;
        for(int i = 0; i < len; i++)
        {
            int code = typeStr.charAt(i);
            if(code > 65 && code < 90)
                code -= 65;
            else
            if(code > 97 && code < 122)
                code -= 97;
            else
            if(code > 48 && code < 57)
                code -= 48;
            else
                code &= 0x1f;
            // Each step shifts the earlier groups left by 5 bits. Example: "jpg" gives j 9, p 15
            // and g 6, so (9*32+15)*32+6 = 9702. Six groups fill 30 bits, so longer extensions
            // share a code with their first six characters.
            value = (value << 5) + code;
        }
        return value;
    }

    public static String getOriginalDir()
    {
        if(originalDir == null)
            originalDir = getRootDir() + "Original" + File.separator;
        ensureDir(originalDir);
        return originalDir;
    }

    private static void ensureDir(String dir)
    {
        File dirFile = new File(dir);
        if(dirFile != null && !dirFile.exists())
            dirFile.mkdirs();
    }

    public static String getShareDir()
    {
        if(shareDir == null)
            shareDir = getRootDir() + "Share" + File.separator;
        ensureDir(shareDir);
        return shareDir;
    }
    
    public static void saveCaptureNumber()
    {
        SharedPrefsUtil.putInt("CaptureNumber", captureNumber);
    }
}
