/*
 * Each test relies on state that is already in place once Robolectric creates the application, so
 * none of them builds it. They only trigger that state and read the files or fields it leaves.
 */
package milero.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanranex.CameraHolder;
import com.util.Logger;
import com.util.MediaFiles;
import com.util.ScreenConfig;
import com.util.ScreenSize;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import milero.activity.CameraTestSupport;
import milero.activity.CaptureActivity;

/**
 * What the application sets up at start: the crash handler and the rotating app log.
 */
@RunWith(RobolectricTestRunner.class)
public class WSApplicationTest {

    @Test
    public void uncaughtExceptionReleasesTheCameraAndIsWrittenToTheCrashLog() throws Exception {
        File dir = new File(MediaFiles.getLogDir(), "uncaught");
        // Old crash logs are removed first, so the single file counted below is this test's.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        ActivityController<CaptureActivity> capture = CameraTestSupport.start(null);
        // Calling the default handler directly runs the app's crash path without ending the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertNull(CameraHolder.getCamera());
        CameraTestSupport.close(capture);
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom"));
    }

    @Test
    public void appLogIsRotatedPastItsCap() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(MediaFiles.getLogDir(), "milero.log");
        File last = new File(MediaFiles.getLogDir(), "milero_last.log");
        log.delete();
        last.delete();
        // Builds a line of 1000 'x' characters: the char array starts as NULs, which replace turns
        // into x.
        String line = new String(new char[1000]).replace('\0', 'x');
        for (int i = 0; i < 110; i++) {
            Logger.info("WSApplicationTest", line);
        }
        // 0x19000 is 102,400 bytes. 110 lines of 1000 characters come to about 110,000 bytes, so
        // the log must pass the cap once and its earlier content end up in milero_last.log.
        assertTrue(last.length() > 0x19000);
        String fresh = new String(Files.readAllBytes(log.toPath()));
        assertTrue(fresh.startsWith("=====") && fresh.contains(line) && log.length() < 0x19000);
    }

    @Test
    @Config(qualifiers = "w1600dp-h1000dp-mdpi")
    public void aScreenOverTenInchesIsExtraLarge() {
        // At mdpi one dp is one pixel at 160 dpi, so the screen is 10 by 6.25 inches, about 11.8
        // inches across.
        assertEquals(ScreenSize.X_LARGE, ScreenConfig.screenSize);
    }
}
