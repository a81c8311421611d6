/*
 * Sets up the device side of camera tests under Robolectric and drives the capture screen through
 * its start-up. The static block registers two cameras. start() registers the shutter sounds and
 * the media provider, builds the screen, gives its window focus and runs the main looper until the
 * preview is live. Tests then push preview frames with frame(), read results with lastPhoto() and
 * lastRow(), and end with close(). Time passes only inside idle() and waitFor(), which advance the
 * main looper by hand, so posted and delayed work runs only there.
 */
package milero.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.lanranex.CameraHolder;
import com.pritanor.GifContent;
import com.pritanor.ThumbnailDatabase;
import com.util.MediaFiles;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import milero.hd.R;

/**
 * The phone's part for camera tests: a back (id 0) and a front (id 1) camera, the camera sounds,
 * the media store and preview frames, all through the host's shadows.
 */
public class CameraTestSupport {

    static {
        // CameraHolder reads the camera list once, when it first loads: every test that opens the
        // camera goes through this class.
        for (int id = 0; id < 2; id++) {
            // Facing is set to the loop index, so id 0 gets CAMERA_FACING_BACK (0) and id 1 gets
            // CAMERA_FACING_FRONT (1). An orientation of 90 marks each sensor as turned a quarter
            // turn against the portrait screen.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Starts the camera screen with the intent given (null: the home page's) and waits for its preview. */
    public static ActivityController<CaptureActivity> start(Intent intent) {
        // Each shutter sound gets a 100 ms entry in the media player shadow, keyed by the
        // android.resource uri built from its resource id. This lets the screen prepare and play
        // the sounds in tests.
        for (int raw : new int[] { R.raw.take_picture, R.raw.take_video_start, R.raw.take_video_end }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://milero.hd/" + raw),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        MediaProvider.register();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        // The window gets focus once shown; that opens the camera.
        controller.setup().windowFocusChanged(true);
        // Preview runs, and the opener has posted the layout of the screen.
        waitFor(() -> controller.get().getCameraController().isPreviewing() && controller.get().isCameraReady());
        // A further 100 ms of looper time lets any work posted around readiness run before the
        // test acts.
        idle(100);
        return controller;
    }

    public static void close(ActivityController<CaptureActivity> controller) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Delivers one NV21 preview frame of the preview size from the open camera. */
    public static void frame(CaptureActivity activity) {
        com.lanranex.Size size = activity.getCameraController().getPreviewSize();
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, so it
        // needs width*height*3/2 bytes. For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Every byte holds the same value, so the frame content is identical in every test.
        Arrays.fill(nv21, (byte) 0x70);
        // Goes through the shadow of the camera that CameraHolder holds, so the frame reaches
        // whatever preview callback the screen registered. idle(10) then runs the work that the
        // callback posted.
        shadowOf(CameraHolder.getCamera()).invokePreviewCallback(nv21);
        idle(10);
    }

    /** The newest photo under the app's folder, or null. */
    public static File lastPhoto() {
        // Names share the IMG_ prefix and a fixed-width number, so a plain string sort puts them
        // in shot order. For example, IMG_0009 sorts before IMG_0010, and the last entry is the
        // newest.
        String[] names = new File(MediaFiles.getRootDir()).list((dir, name) -> name.startsWith("IMG_"));
        Arrays.sort(names);
        return names.length == 0 ? null : new File(MediaFiles.getRootDir(), names[names.length - 1]);
    }

    /** The newest row of the thumbnail database, or null. */
    public static GifContent lastRow() {
        ArrayList<GifContent> rows = new ArrayList<>();
        // Opens a fresh database handle on each call and closes it at once, so each call sees rows
        // written since the previous one. Index 0 of the loaded list is taken as the newest row.
        ThumbnailDatabase db = new ThumbnailDatabase(RuntimeEnvironment.getApplication());
        db.loadRecords(rows, true);
        db.close();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static void idle(long millis) {
        // Moves the main looper's clock forward by the given time and runs every task that falls
        // due, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Runs up to 100 rounds of 10 ms looper time plus 50 ms of real sleep. That is about 5 s
        // of wall time but only 1 s of looper time. The real sleep gives work on other threads
        // time to progress. If the condition never holds, the method returns silently and the
        // caller's assertions report the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
