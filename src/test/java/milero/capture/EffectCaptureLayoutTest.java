/*
 * Robolectric tests of the camera screen's capture modules and on-screen controls, driven through
 * CameraTestSupport. That helper starts and closes the activity and provides waitFor, idle, and
 * the last saved photo and its row. Each test writes the module and camera prefs first, because
 * the activity reads them when it starts. It then drives clicks, keys, touches and sensor events.
 * It checks the prefs, the camera parameters held by CameraHolder, the layout
 * OnScreenLayoutManager shows, and the files saved. close runs after every test, so the camera is
 * released before the next one.
 */
package milero.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static milero.activity.Touch.touch;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.camera.CameraCapture;
import com.camera.CameraPreview;
import com.camera.ImageQueue;
import com.lanranex.CameraHolder;
import com.pritanor.GifContent;
import com.ui.CropOverlayView;
import com.util.MediaFiles;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import milero.activity.CameraTestSupport;
import milero.activity.CaptureActivity;
import milero.hd.R;

/** The capture modes (photo, panorama, tilt-shift, auto) and the controls on the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class EffectCaptureLayoutTest {

    /**
     * Set by start and closed after each test; a test that closes it early sets it to null.
     */
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity activity;

    @After
    public void close() {
        CameraTestSupport.close(controller);
    }

    /** Starts the camera screen in the given module (0, 1, 3, 6) with the front or back camera. */
    private void start(int module, boolean front) {
        // Module codes: 0 is photo, 1 is panorama, 3 is auto and 6 is tilt-shift, as the chooser
        // test maps them.
        SharedPrefsUtil.putInt("CaptureModule", module);
        SharedPrefsUtil.putBoolean("CameraFront", front);
        // Live effect and review are off, unless a test sets them before calling start.
        SharedPrefsUtil.putBoolean("live_effect", false);
        SharedPrefsUtil.putBoolean("preview", false);
        controller = CameraTestSupport.start(null);
        activity = controller.get();
        CameraTestSupport.frame(activity);
    }

    private CameraCapture camera() {
        return activity.getCameraController();
    }

    /** Waits until the camera reopened has its preview and the screen its new layout. */
    private void opened() {
        // After a module or camera switch the camera reopens; the extra 100 ms of idling lets the
        // new layout settle.
        CameraTestSupport.waitFor(() -> camera().isPreviewing() && activity.isCameraReady());
        CameraTestSupport.idle(100);
    }

    private ModelLayout layout() {
        // The layout of the current module, which stays set while a panel such as the chooser is
        // on top.
        return OnScreenLayoutManager.getInstance().getModelLayout();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // 200 ms of idling lets posted work and animations started by the click finish.
        CameraTestSupport.idle(200);
    }

    private void key(int code) {
        // Sends only the key down, which is what the screen acts on.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Runs the trigger and waits until a new photo is saved with its row; returns that row. */
    private GifContent saved(Runnable trigger) {
        // Takes the last photo first, so only a newer one counts.
        File before = CameraTestSupport.lastPhoto();
        trigger.run();
        // Waits until the photo is new and the last row carries its name, so a row left from an
        // earlier photo does not pass.
        CameraTestSupport.waitFor(() -> CameraTestSupport.lastRow() != null && !CameraTestSupport.lastPhoto().equals(before)
                && CameraTestSupport.lastRow().name.equals(CameraTestSupport.lastPhoto().getName()));
        assertNotEquals(before, CameraTestSupport.lastPhoto());
        return CameraTestSupport.lastRow();
    }

    @Test
    public void moduleChooserKeepsTheChoiceAndBuildsItsLayout() {
        // Starts in photo mode with the front camera, so each switch below changes something.
        start(0, true);
        int[] modules = { R.id.module_panorama, R.id.module_tilt_shift, R.id.module_auto, R.id.module_photo };
        // The codes saved for each chooser button, in the order the buttons are clicked.
        int[] codes = { 1, 6, 3, 0 };
        // Panorama and tilt-shift take the back camera, auto capture the front one.
        boolean[] front = { false, false, true, true };
        Class<?>[] layouts = { PanoramaLayout.class, TiltShiftMode.class, AutoCaptureLayout.class,
                EffectCaptureLayout.class };
        for (int i = 0; i < modules.length; i++) {
            click(R.id.button_module);
            // The module button opens the chooser on top of the current layout.
            assertTrue(OnScreenLayoutManager.getInstance().getCurrentLayout() instanceof ModelChooseLayout);
            click(modules[i]);
            assertEquals(codes[i], SharedPrefsUtil.getInt("CaptureModule", -1));
            assertEquals(layouts[i], layout().getClass());
            assertTrue(layout().isShowing());
            assertEquals(codes[i], camera().getCaptureModule());
            // Changing module reopens the camera, so the test waits before checking which camera
            // is in use.
            opened();
            assertEquals(front[i], camera().isFrontCamera());
        }
    }

    @Test
    public void panoramaStartsOnTapMovesTheArrowAndIsSavedWhenStopped() throws Exception {
        start(1, false);
        View arrow = activity.findViewById(R.id.view_move_h);
        click(R.id.button_capture);
        // Taking state 1 means the panorama is running; the module button is disabled while it
        // runs.
        assertEquals(1, camera().getTakingState());
        assertFalse(activity.findViewById(R.id.button_module).isEnabled());
        // The engine gets a frame every 50 ms from half a second on; the arrow walks along the strip.
        CameraTestSupport.idle(400);
        // The arrow's left margin after 400 ms is the baseline for checking that it moves.
        int first = ((FrameLayout.LayoutParams) arrow.getLayoutParams()).leftMargin;
        // The focus key does nothing while the panorama runs.
        key(KeyEvent.KEYCODE_FOCUS);
        assertEquals(View.GONE, activity.getFocusView().getVisibility());
        CameraTestSupport.idle(400);
        assertTrue(((FrameLayout.LayoutParams) arrow.getLayoutParams()).leftMargin > first);
        // A second tap (a second after the first on the wall clock) stops it: the stitched picture
        // is saved as a photo.
        Thread.sleep(1000);
        GifContent row = saved(() -> {
            activity.findViewById(R.id.button_capture).performClick();
            // A second tap ends the run at once, and the taking state goes to -1.
            assertEquals(-1, camera().getTakingState());
        });

        // Left alone, it stops by itself at the engine's last step.
        Thread.sleep(1000);
        // The run that stops by itself must save a new photo, not the earlier one again.
        assertNotEquals(row.name, saved(() -> {
            // Taps to start, then idles a second for the engine to reach its last step.
            click(R.id.button_capture);
            CameraTestSupport.idle(1000);
        }).name);
    }

    @Test
    public void tiltShiftBandIsDraggedPinchedTurnedAndShotWithItsEffect() throws Exception {
        start(6, false);
        // The band is the first child of the tilt-shift layout.
        CropOverlayView band = (CropOverlayView) ((ViewGroup) activity.findViewById(R.id.layout_tilt_shift)).getChildAt(0);
        PointF center = band.getCenter();
        float radius = band.getRadius();
        // A one-finger drag from the centre moves the band 60 px down.
        touch(band, MotionEvent.ACTION_DOWN, center.x, center.y);
        touch(band, MotionEvent.ACTION_MOVE, center.x, center.y + 60);
        touch(band, MotionEvent.ACTION_UP, center.x, center.y + 60);
        assertEquals(center.y + 60, band.getCenter().y, 0.1);
        // Two fingers first 100 px apart, then 150 px apart after the move: 150 / 100 scales the
        // radius by 1.5.
        touch(band, MotionEvent.ACTION_DOWN, 100, 300);
        // POINTER_DOWN carries index 1 in the action's pointer-index bits, so the view learns
        // which pointer went down.
        touch(band, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                100, 300, 200, 300);
        touch(band, MotionEvent.ACTION_MOVE, 100, 300, 250, 300);
        // The up event carries only one pointer.
        touch(band, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(radius * 1.5f, band.getRadius(), 0.1);
        // The direction switcher turns the band to 90 degrees.
        click(R.id.direction_switcher);
        assertEquals(90, band.getOrientation());

        // The back camera's picture: the host hands over an empty JPEG, so one is put in its place
        // before the queue takes it.
        GifContent row = saved(() -> {
            // The click and the rewrite happen while this thread holds the ImageQueue instance's
            // monitor, so any queue code that locks it waits until the file is replaced.
            synchronized (ImageQueue.getInstance()) {
                activity.findViewById(R.id.button_capture).performClick();
                // Lists what the click left in the original folder; the test takes the last name
                // in sort order.
                String[] taken = new File(MediaFiles.getOriginalDir()).list((dir, name) -> !name.startsWith("IMG_"));
                Arrays.sort(taken);
                try (FileOutputStream out = new FileOutputStream(MediaFiles.getOriginalDir() + taken[taken.length - 1])) {
                    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(1041, row.effectId);

        // The band is kept: back in tilt-shift after a photo module, it is where it was left.
        click(R.id.button_module);
        // A round trip through photo mode rebuilds the tilt-shift layout.
        click(R.id.module_photo);
        click(R.id.button_module);
        click(R.id.module_tilt_shift);
        // Looked up again, since the layout shown now may hold a different view.
        band = (CropOverlayView) ((ViewGroup) activity.findViewById(R.id.layout_tilt_shift)).getChildAt(0);
        assertEquals(center.y + 60, band.getCenter().y, 0.1);
        assertEquals(radius * 1.5f, band.getRadius(), 0.1);
        assertEquals(90, band.getOrientation());
    }

    /** Tells the accelerometer's listeners that the phone lies still (or moves) for n readings. */
    private void accelerometer(Sensor sensor, float z, int n) {
        // x and y are always 0. The tests pass z = 9.8 for lying still and z = 0 for a move.
        for (int i = 0; i < n; i++) {
            shadowOf((SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE))
                    .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                            .setValues(new float[] { 0, 0, z }).build());
        }
    }

    @Test
    public void autoCaptureCountsDownOnceStillAndSavesEachShotWithoutReview() {
        // Review is on, yet auto capture must save each shot without showing it.
        SharedPrefsUtil.putBoolean("preview", true);
        start(3, true);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered with the sensor manager before capture begins.
        shadowOf((SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE)).addSensor(sensor);
        File before = CameraTestSupport.lastPhoto();
        click(R.id.button_capture);
        // 40 readings give the still state the countdown waits for.
        accelerometer(sensor, 9.8f, 40);
        // Still for a second: 3, 2, 1 a second each, then the shot.
        ImageView count = activity.findViewById(R.id.auto_count_iv);
        // The icons are compared by pixels with sameAs, because the drawable is not the resource
        // object itself.
        for (int icon : new int[] { R.drawable.capture_auto_3, R.drawable.capture_auto_2, R.drawable.capture_auto_1 }) {
            CameraTestSupport.idle(1000);
            assertTrue(((BitmapDrawable) count.getDrawable()).getBitmap()
                    .sameAs(BitmapFactory.decodeResource(activity.getResources(), icon)));
        }
        // Three seconds of countdown, and still no photo.
        assertEquals(before, CameraTestSupport.lastPhoto());
        GifContent row = saved(() -> CameraTestSupport.idle(1000));
        // No review layout is shown after the shot.
        assertNull(OnScreenLayoutManager.getInstance().getCurrentLayout());

        // Ready again: still once more, the next shot comes by itself; a move in the countdown puts it off.
        accelerometer(sensor, 9.8f, 40);
        // Two seconds into the next cycle, the move that follows comes while the countdown runs.
        CameraTestSupport.idle(2000);
        accelerometer(sensor, 0, 2);
        CameraTestSupport.idle(3000);
        // The move cancelled that countdown, so no new row was saved.
        assertEquals(row.name, CameraTestSupport.lastRow().name);
        accelerometer(sensor, 9.8f, 40);
        // 4200 ms covers one still second, three countdown seconds and a 200 ms margin.
        row = saved(() -> CameraTestSupport.idle(4200));
        // A tap stops it.
        click(R.id.button_capture);
        accelerometer(sensor, 9.8f, 40);
        CameraTestSupport.idle(4200);
        // After the stopping tap, still readings bring no new shot.
        assertEquals(row.name, CameraTestSupport.lastRow().name);
    }

    @Test
    public void zoomFollowsTheBarAndTheVolumeKeys() {
        // The back camera's parameters are set before the activity opens it: zoom supported,
        // maximum 30.
        Camera back = Camera.open(0);
        back.getParameters().set("zoom-supported", "true");
        back.getParameters().set("max-zoom", 30);
        back.release();
        start(0, false);
        SeekBar bar = (SeekBar) ((ViewGroup) activity.findViewById(R.id.zoom_bar_layout)).getChildAt(0);
        assertTrue(bar.isShown());
        // A drag from half to a third of the bar's height moves the thumb.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, bar.getHeight() / 2);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2, bar.getHeight() / 3);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2, bar.getHeight() / 3);
        int progress = bar.getProgress();
        assertTrue(progress > 0);
        // zoom = round(30 * progress / 100); for example, progress 40 gives 12.
        assertEquals(Math.round(30 * progress / 100f), CameraHolder.getCamera().getParameters().getZoom());
        // Each volume key press moves the bar a tenth, and the camera's zoom with it.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // One press adds 10 to progress: 40 becomes 50, which gives zoom 15.
        assertEquals(Math.round(30 * (progress + 10) / 100f), CameraHolder.getCamera().getParameters().getZoom());
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        // One up and two downs leave progress 10 below where it began.
        assertEquals(progress - 10, bar.getProgress());
        // Not while a panel is open.
        click(R.id.ctl_button_setting);
        // While the settings panel is open, the volume keys leave the bar alone.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(progress - 10, bar.getProgress());
    }

    @Test
    public void zoomBarStaysHiddenOnACameraWithoutZoom() {
        Camera back = Camera.open(0);
        back.getParameters().set("zoom-supported", "false");
        back.release();
        start(0, false);
        assertFalse(activity.findViewById(R.id.zoom_bar_layout).isShown());
    }

    @Test
    public void cameraSwitcherOpensTheOtherCameraAndKeepsTheChoice() {
        start(0, false);
        for (boolean front : new boolean[] { true, false }) {
            click(R.id.camera_switcher);
            opened();
            // Camera id 1 is the front camera and 0 the back one.
            assertEquals(front ? 1 : 0, ShadowCamera.getLastOpenedCameraId());
            // The default is the opposite value, so a missing pref fails the check.
            assertEquals(front, SharedPrefsUtil.getBoolean("CameraFront", !front));
            // The front camera has no flash to set.
            assertEquals(front, !activity.findViewById(R.id.onscreen_flash_model_indicator).isShown());
        }
    }

    @Test
    public void flashIndicatorCyclesTheBackCamerasModes() {
        // Starting from auto, the indicator cycles on, off, auto.
        SharedPrefsUtil.putString("CameraFlash", "auto");
        start(0, false);
        for (String mode : new String[] { "on", "off", "auto" }) {
            click(R.id.onscreen_flash_model_indicator);
            assertEquals(mode, SharedPrefsUtil.getString("CameraFlash", null));
            assertEquals(mode, CameraHolder.getCamera().getParameters().getFlashMode());
        }
        // Tilt-shift shoots without flash; panorama offers none on a camera without a torch.
        for (int module : new int[] { R.id.module_tilt_shift, R.id.module_panorama }) {
            // Each module is chosen from the chooser in turn.
            click(R.id.button_module);
            click(module);
            // Both modules leave flash off on the back camera.
            assertEquals("off", CameraHolder.getCamera().getParameters().getFlashMode());
            assertFalse(activity.findViewById(R.id.onscreen_flash_model_indicator).isShown());
        }
    }

    /** True when the grid over the preview shows and draws a vertical line at that fraction of its width. */
    private boolean gridLineAt(float fraction) {
        // The grid view is the first child of the grid layout.
        View grid = ((ViewGroup) activity.findViewById(R.id.layout_grid_line)).getChildAt(0);
        // A hidden grid counts as drawing no line.
        if (!grid.isShown()) {
            return false;
        }
        // The grid is drawn into a blank ARGB bitmap, so any drawn pixel is non-zero: with
        // fraction 1/3 on a 300-wide grid, the pixel at x = 100, mid height, is checked.
        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));
        return drawn.getPixel((int) (grid.getWidth() * fraction), grid.getHeight() / 2) != 0;
    }

    /** Opens the settings panel and, if given, taps the rows. */
    private void settings(int... rows) {
        // Each click idles 200 ms, so the panel and each row's effect are in place before the
        // next.
        click(R.id.ctl_button_setting);
        for (int row : rows) {
            click(row);
        }
    }

    /** Closes the settings panel with a tap beside it. */
    private void closeSettings() {
        ((View) activity.findViewById(R.id.setting_root).getParent()).performClick();
        // Lets the panel finish closing.
        CameraTestSupport.idle(200);
    }

    @Test
    public void gridChosenInTheSettingsIsDrawnOverThePreview() {
        // Grid style 0 draws no lines.
        SharedPrefsUtil.putInt("grid", 0);
        start(0, true);
        assertFalse(gridLineAt(1 / 3f));
        int[] styles = { 1, 2 };
        // Style 1 draws lines at 0.382 and 0.618 of the width; style 2 draws them at thirds.
        float[][] lines = { { 0.382f, 0.618f }, { 1 / 3f, 2 / 3f } };
        for (int i = 0; i < styles.length; i++) {
            settings(R.id.view_grid);
            ListView list = activity.findViewById(R.id.grid_list);
            // Clicks the item the way a user's tap would reach the list's item listener.
            list.performItemClick(list.getAdapter().getView(styles[i], null, list), styles[i], styles[i]);
            CameraTestSupport.idle(200);
            closeSettings();
            assertEquals(styles[i], SharedPrefsUtil.getInt("grid", 0));
            assertTrue(gridLineAt(lines[i][0]) && gridLineAt(lines[i][1]));
            // The other style's first line must be absent, so the two styles cannot both pass.
            assertFalse(gridLineAt(lines[1 - i][0]));
        }
    }

    @Test
    public void settingsPanelRowsSwitchTheirOptionsAndEachTakesEffect() {
        // Each pref below is set to a known value that the row clicks then change.
        SharedPrefsUtil.putBoolean("save_original", false);
        SharedPrefsUtil.putBoolean("touch", false);
        SharedPrefsUtil.putBoolean("sound", false);
        SharedPrefsUtil.putBoolean("CaptureSound", true);
        start(0, true);
        // The rows are toggled from the values above; the checks that follow need tap-to-shoot,
        // review, keeping the original, and no sound.
        settings(R.id.view_preview, R.id.view_ori, R.id.view_touch, R.id.view_sound);
        closeSettings();
        int[] sounds = { 0 };
        // Counts every MediaPlayer created, to prove no capture sound plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds[0]++);

        // A tap on the preview takes the photo, silently, and shows it for review; kept, its
        // original stays.
        File before = CameraTestSupport.lastPhoto();
        // The preview surface receives the tap that takes the photo.
        View preview = activity.getPreviewSurface();
        touch(preview, MotionEvent.ACTION_DOWN, 10, 10);
        touch(preview, MotionEvent.ACTION_UP, 10, 10);
        // The review layout shows once the photo is taken.
        CameraTestSupport.waitFor(() -> OnScreenLayoutManager.getInstance().getCurrentLayout() instanceof ResultMode);
        assertTrue(OnScreenLayoutManager.getInstance().getCurrentLayout() instanceof ResultMode);
        // Back leaves the review and keeps the photo.
        key(KeyEvent.KEYCODE_BACK);
        File photo = CameraTestSupport.lastPhoto();
        assertNotEquals(before, photo);
        // The original is saved under the same name in the original folder.
        assertTrue(new File(MediaFiles.getOriginalDir(), photo.getName()).exists());
        assertEquals(0, sounds[0]);

        // Live effect on: once the panel closes the preview turns to the effect view.
        settings(R.id.view_effect);
        // Closing the panel switches the preview to the effect view.
        closeSettings();
        opened();
        assertTrue(activity.getPreviewSurface() instanceof CameraPreview);
    }

    @Test
    public void resolutionChosenInTheSettingsIsTheBackCamerasPictureSize() {
        start(0, false);
        settings(R.id.view_resolution);
        ListView list = activity.findViewById(R.id.resolution_list);
        // Item 2 is the smallest size.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        CameraTestSupport.idle(200);
        // Largest first: 800x600, 640x480, 320x240.
        assertEquals(320 << 16 | 240, SharedPrefsUtil.getInt("image_resolution", 0));
        // The pref packs the width into the upper 16 bits and the height into the lower ones: 320
        // << 16 | 240 is 20971760.
        assertEquals(320, CameraHolder.getCamera().getParameters().getPictureSize().width);
        assertEquals("320 x 240", ((TextView) activity.findViewById(R.id.resolution_text)).getText().toString());
    }

    @Test
    public void settingsPanelLeavesOutWhatTheModuleDoesNotUse() {
        // Panorama, tilt-shift and auto: each hides the rows listed at the same index in hidden.
        int[] modules = { 1, 6, 3 };
        int[][] hidden = { { R.id.view_resolution }, { R.id.view_grid, R.id.view_effect }, { R.id.view_preview } };
        for (int i = 0; i < modules.length; i++) {
            start(modules[i], false);
            settings();
            // The touch row shows in every module.
            assertTrue(activity.findViewById(R.id.view_touch).isShown());
            for (int row : hidden[i]) {
                assertFalse(activity.findViewById(row).isShown());
            }
            // Each pass starts a new activity, so the previous one is closed first.
            CameraTestSupport.close(controller);
            // Setting the field to null means the @After step receives null instead of the
            // controller already closed here.
            controller = null;
        }
    }
}
