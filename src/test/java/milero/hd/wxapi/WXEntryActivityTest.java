/*
 * Plays WeChat asking the app for a picture. WXEntryActivity receives command 3 with a transaction
 * and starts CaptureActivity for result, carrying that transaction. The capture takes a photo
 * through Robolectric's shadow camera, and the app answers WeChat with command 2, the same
 * transaction, the saved image and a thumbnail. The entry activity stays open while the camera
 * runs and finishes only once the capture's result reaches it.
 */
package milero.hd.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.lanranex.CameraHolder;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import milero.activity.CameraTestSupport;
import milero.activity.CaptureActivity;
import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static void idle() throws InterruptedException {
        // The real sleep gives work on other threads time to run, and idleFor then runs the
        // main-looper tasks due in the next 100 ms.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void weChatsRequestIsAnsweredWithACapturedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeChatShareDialogTest.installWeChat(553779201);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPrefsUtil.putBoolean("CameraFront", true);

        Intent request = new Intent().setClassName(app, WXEntryActivity.class.getName())
                .putExtra("wx_command", 3).putExtra("wx_transaction", "t1");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(5678, camera.requestCode);
        assertEquals(CaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals("t1", camera.intent.getStringExtra("wx_transaction"));
        assertTrue(!entry.isFinishing());
        // Removes the capture intent from the application's started list, so the read further down
        // returns WeChat's response instead.
        shadowOf(app).clearNextStartedActivities();

        ActivityController<CaptureActivity> controller = CameraTestSupport.start(camera.intent);
        CaptureActivity capture = controller.get();
        // Makes the capture see WXEntryActivity as its caller, as a start for result would.
        shadowOf(capture).setCallingActivity(new ComponentName(entry, WXEntryActivity.class));
        CameraTestSupport.frame(capture);
        Camera device = CameraHolder.getCamera();
        capture.findViewById(R.id.button_capture).performClick();
        // Runs up to 50 rounds of about 100 ms each, completing any autofocus the capture asked
        // for as successful, until the capture finishes.
        for (int i = 0; i < 50 && !capture.isFinishing(); i++) {
            if (shadowOf(device).hasRequestedAutoFocus())
                shadowOf(device).invokeAutoFocusCallback(true, device);
            idle();
        }

        Intent response = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", response.getPackage());
        assertEquals(2, response.getIntExtra("wx_command", 0));
        assertEquals("t1", response.getStringExtra("wx_transaction"));
        assertTrue(new File(response.getStringExtra("wx_image_path")).length() > 0);
        // The thumbnail must fit in 30720 bytes, which is 30 KB.
        assertTrue(response.getByteArrayExtra("wx_thumb").length <= 30720);
        assertTrue(capture.isFinishing());
        CameraTestSupport.close(controller);
        shadowOf(entry).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(entry.isFinishing());
    }
}
