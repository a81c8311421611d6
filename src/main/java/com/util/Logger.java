/*
 * Writes log messages to the Android log and, once a directory is set, also to a size-capped text
 * file. Each public level method drops null or empty messages. It formats a line as level letter,
 * timestamp, tag and message, appends it through writeToFile when logDir is set, and then passes
 * the message to logcat. A new log file starts with a device and version header, so setVersion
 * should run before the first file write. When the file passes the cap it is moved aside as the
 * last log, and the next write begins a new file.
 */
package com.util;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{

    /**
     * Indexed by level, from 0 for verbose to 4 for error, so formatLine's level must be in 0..4.
     */
    private static final String LEVEL_NAMES[] = {
        "V", "D", "I", "W", "E"
    };
    /**
     * Null until setLogDir runs, and while it is null messages go to logcat only. It must end with
     * a separator, because file names are appended to it directly.
     */
    private static String logDir = null;
    private static String version = null;

    public Logger()
    {
    }

    private static String formatLine(int level, String tag, String msg)
    {
        StringBuilder line = new StringBuilder();
        // Example: level 3, tag "Cam" and message "low" give "W <timestamp> Cam low" followed by a
        // newline.
        line.append(LEVEL_NAMES[level] + " ");
        line.append(timestamp() + " ");
        line.append(tag + " ");
        line.append(msg + "\n");
        return line.toString();
    }

    public static void setVersion(String ver)
    {
        version = ver;
    }

    public static void verbose(String tag, String msg)
    {
        // A null or empty message is dropped from both the file and logcat. The info, warn and
        // error methods follow the same pattern with level indexes 2, 3 and 4.
        if(msg == null || msg.length() < 1)
        {
            return;
        } else
        {
            if(logDir != null)
                writeToFile(formatLine(0, tag, msg));
            Log.v(tag, msg);
            return;
        }
    }

    public static void debug(String tag, String msg)
    {
        if(msg == null || msg.length() < 1)
        {
            return;
        } else
        {
            if(logDir != null)
                writeToFile(formatLine(1, tag, msg));
            Log.d(tag, msg);
            return;
        }
    }

    public static boolean setLogDir(String dir)
    {
        boolean flag;
        File logDirFile;
        // new File throws on a null dir, so whenever this method returns, logDir is non-null and
        // the result is true.
        logDirFile = new File(dir);
        if(logDirFile != null && !logDirFile.exists())
            logDirFile.mkdirs();
        logDir = dir;
        if(logDir != null)
            flag = true;
        else
            flag = false;
        return flag;
    }

    private static void writeToFile(String line)
    {
        // Nothing reaches the file unless external storage reports the mounted state, and in that
        // case the line is dropped without notice.
        if("mounted".equals(Environment.getExternalStorageState()))
            // Append mode creates the file if it is missing, so a new log reads length 0 below
            // and gets the device header. The writer is closed however the write ends.
            try (FileWriter writer = new FileWriter(logDir + "milero.log", true))
            {
                long length = FileUtils.getFileLength(logDir + "milero.log");
                if(length == 0L)
                {
                    // Written only into an empty file: device build fields and the version from
                    // setVersion, which appears as null if it was never set.
                    StringBuilder content = new StringBuilder();
                    content.append("==============================================\n");
                    content.append("Device: " + Build.DEVICE + "\n");
                    content.append("Boand: " + Build.BOARD + "\n");
                    content.append("Brand: " + Build.BRAND + "\n");
                    content.append("CPU_abi: " + Build.CPU_ABI + "\n");
                    content.append("Display: " + Build.DISPLAY + "\n");
                    content.append("Host: " + Build.HOST + "\n");
                    content.append("ID: " + Build.ID + "\n");
                    content.append("Model: " + Build.MODEL + "\n");
                    content.append("Product: " + Build.PRODUCT + "\n");
                    content.append("Tags: " + Build.TAGS + "\n");
                    content.append("Fingerprint: " + Build.FINGERPRINT + "\n");
                    content.append("SDK: " + android.os.Build.VERSION.SDK + "\n");
                    content.append("- - - - - - - - - - - - - - - - - -\n");
                    content.append("Version: " + version + "\n");
                    content.append("================================================\n");
                    writer.write(content.toString());
                    length = FileUtils.getFileLength(logDir + "milero.log");
                }
                // The cap is 0x19000 = 102 400 bytes. Past it, this line is not written and the
                // log is renamed to milero_last.log, replacing any earlier one. The next call
                // starts a fresh file with a new header.
                if(length <= 0x19000L)
                {
                    writer.write(line);
                } else
                {
                    if((new File(logDir + "milero_last.log")).exists())
                        FileUtils.deletePath(logDir + "milero_last.log");
                    FileUtils.renameFile(logDir + "milero.log", logDir + "milero_last.log");
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

    public static void info(String tag, String msg)
    {
        if(msg == null || msg.length() < 1)
        {
            return;
        } else
        {
            if(logDir != null)
                writeToFile(formatLine(2, tag, msg));
            Log.i(tag, msg);
            return;
        }
    }

    public static void warn(String tag, String msg)
    {
        if(msg == null || msg.length() < 1)
        {
            return;
        } else
        {
            if(logDir != null)
                writeToFile(formatLine(3, tag, msg));
            Log.w(tag, msg);
            return;
        }
    }

    public static void error(String tag, String msg)
    {
        if(msg == null || msg.length() < 1)
        {
            return;
        } else
        {
            if(logDir != null)
                writeToFile(formatLine(4, tag, msg));
            Log.e(tag, msg);
            return;
        }
    }
    
    private static String timestamp()
    {
        // Uses the default time zone and locale. A new formatter on each call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(Long.valueOf(date.getTime()));
    }
}
