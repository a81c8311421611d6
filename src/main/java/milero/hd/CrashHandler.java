/*
 * Installs as the default handler for uncaught exceptions. When a thread dies, it releases the
 * camera, clears the app's notifications and renders the stack trace to text. It then writes that
 * text to a timestamped file in the uncaught log folder and kills the process. The constructor
 * stores that folder in the application's uncaughtLogDir field and creates it, so it must run
 * before any crash reaches uncaughtException.
 */
package milero.hd;

import android.app.NotificationManager;

import com.lanranex.CameraHolder;
import com.util.Logger;
import com.util.MediaFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
    final WSApplication application;

    public CrashHandler(WSApplication application)
    {
        super();
        this.application = application;
        // Stored on the application object, which uncaughtException reads back to build the log
        // path; the trailing slash lets a bare file name be appended.
        application.uncaughtLogDir = MediaFiles.getLogDir() + "uncaught/";

        File dir = new File(application.uncaughtLogDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
    }

    /**
     * Replaces any file of the same name, then writes the content in the platform default charset;
     * every failure, including a null logContent, is printed and swallowed so the crash path keeps
     * going.
     */
    private void writeLogFile(File logFile, String logContent)
    {
        FileOutputStream fos = null;
        try
        {
            if (logFile.exists())
            {
                logFile.delete();
            }
            logFile.createNewFile();
            fos = new FileOutputStream(logFile);
            fos.write(logContent.getBytes());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        CameraHolder.releaseCamera();
        NotificationManager nfm = (NotificationManager) application.getSystemService("notification");
        nfm.cancelAll();

        Logger.error("WSApplication",
            "============ A uncaught exception happened, detail as followed ===========");
        ex.printStackTrace();
        ByteArrayOutputStream baos = null;
        PrintStream ps = null;
        String logContent = null;
        try
        {
            // The trace is printed into an in-memory buffer to obtain it as a String; if this
            // fails, logContent stays null.
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            ex.printStackTrace(ps);
            byte[] data = baos.toByteArray();
            logContent = new String(data);
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
        finally
        {
            try
            {
                if (ps != null)
                {
                    ps.flush();
                    ps.close();
                }
                if (baos != null)
                {
                    baos.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Second-resolution name with no extension, so two crashes within the same second share
        // one file and the later write replaces the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String logFileName = sdf.format(new Date());
        writeLogFile(new File(application.uncaughtLogDir + logFileName), logContent);
        Logger.error("WSApplication", "error log file is " + logFileName);
        // Ends the process here; the exception is not passed on to any previously installed
        // handler.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
