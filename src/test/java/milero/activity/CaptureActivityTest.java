/*
 * Drives the capture screen end to end through CameraTestSupport. Each test writes preferences,
 * opens the screen, takes photos with shoot(), and checks the saved file, the thumbnail-database
 * row, the media store entry, the Exif tags and which on-screen layout is showing. settings()
 * fixes the camera side, the live effect, the capture module and the effect before every test, and
 * close() tears the screen down after it. Saving finishes outside the test's own calls, so a shot
 * is detected by polling instead of by return values.
 */
package milero.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.CameraPreview;
import com.lanranex.CameraHolder;
import com.velraria.DeviceHelper;
import com.util.MediaFiles;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import milero.activity.share.ShareActivity;
import milero.capture.EffectChooseLayout;
import milero.capture.ModelLayout;
import milero.capture.OnScreenLayoutManager;
import milero.capture.ResultMode;
import milero.dialog.ShareDialog;
import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * JUnit makes a new instance for every test, so this stays null until the test opens a screen,
     * which close() tolerates.
     */
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity activity;

    /**
     * Runs before each test body, so these keys are stored before any screen opens. Tests set
     * further keys themselves before they start the screen.
     */
    @Before
    public void settings() {
        // The front camera: its photo is taken from the preview frame that the camera delivers.
        SharedPrefsUtil.putBoolean("CameraFront", true);
        // The live effect is off, which gives the plain SurfaceView preview. Effect 77 is the id
        // that the first test later expects on its saved row.
        SharedPrefsUtil.putBoolean("live_effect", false);
        SharedPrefsUtil.putInt("CaptureModule", 0);
        SharedPrefsUtil.putInt("effect_type_id", 77);
    }

    @After
    public void close() {
        CameraTestSupport.close(controller);
    }

    /**
     * Feeds one frame right after opening, because with the front camera the photo is built from a
     * delivered frame.
     */
    private void start() {
        controller = CameraTestSupport.start(null);
        activity = controller.get();
        CameraTestSupport.frame(activity);
    }

    /** Takes a photo with the trigger and waits until the screen has it (under review, or saved). */
    private File shoot(Runnable trigger) {
        // 200 ms of looper time first lets earlier shots and layout changes settle, so `before`
        // really is the newest photo.
        CameraTestSupport.idle(200);
        File before = CameraTestSupport.lastPhoto();
        trigger.run();
        // && binds tighter than ||, so the condition is either shotTaken (the review case) or all
        // three file checks together: a row exists, the newest file changed, and the newest row
        // names it. When `before` is null, equals(null) is false, so any new file counts.
        CameraTestSupport.waitFor(() -> activity.shotTaken || CameraTestSupport.lastRow() != null
                && !CameraTestSupport.lastPhoto().equals(before)
                && CameraTestSupport.lastRow().name.equals(CameraTestSupport.lastPhoto().getName()));
        // Returns whatever is newest when waiting ends. After a timeout that may still be the
        // previous photo, which the caller's assertions then catch.
        return CameraTestSupport.lastPhoto();
    }

    /**
     * A press and a release at the same point inside the view, which together make a tap.
     */
    private void tap(View view) {
        Touch.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        Touch.touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void photoFromButtonKeyOrTapIsSavedWithRowsExifAndGalleryThumbnail() throws Exception {
        // With preview off, the shot is saved without review. save_original keeps an untouched
        // copy in the originals folder, and touch lets a tap on the preview shoot.
        SharedPrefsUtil.putBoolean("preview", false);
        SharedPrefsUtil.putBoolean("save_original", true);
        SharedPrefsUtil.putBoolean("touch", true);
        start();
        ImageView gallery = activity.findViewById(R.id.button_gallery);
        // Cleared first, so the later non-null check proves the shot put a fresh thumbnail on the
        // gallery button.
        gallery.setImageDrawable(null);
        File photo = shoot(() -> activity.findViewById(R.id.button_capture).performClick());

        assertTrue(photo.getName().matches("IMG_\\d{4}\\.jpg"));
        assertEquals("MileRo", photo.getParentFile().getName());
        assertTrue(new File(MediaFiles.getOriginalDir(), photo.getName()).exists());
        assertEquals(photo.getName(), CameraTestSupport.lastRow().name);
        assertEquals(77, CameraTestSupport.lastRow().effectId);
        // Looks up the media store by file path; a count of exactly one shows the photo was
        // inserted once.
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[] { photo.getPath() }, null);
        assertEquals(1, row.getCount());
        // The media store takes its dates in seconds.
        row.moveToFirst();
        for (String date : new String[] { MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED }) {
            // Allows 60 s of tolerance against the current time in seconds. A date stored in
            // milliseconds would be a thousand times larger and fall far outside it.
            assertEquals(System.currentTimeMillis() / 1000, row.getLong(row.getColumnIndex(date)), 60);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        assertEquals("ExampleSoft", exif.getAttribute(ExifInterface.TAG_COPYRIGHT));
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertNotNull(gallery.getDrawable());

        // The camera key and, with "touch" on, a tap on the preview take the next photos.
        File second = shoot(() -> activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(0, KeyEvent.KEYCODE_CAMERA)));
        assertFalse(second.equals(photo));
        File third = shoot(() -> tap(activity.getPreviewSurface()));
        assertFalse(third.equals(second));
    }

    @Test
    public void cameraOpenedOverAStoppedOneSavesItsPhoto() {
        SharedPrefsUtil.putBoolean("preview", false);
        start();
        // The first screen is paused and stopped but not destroyed. Its controller is overwritten
        // by the next start(), so close() only ends the second screen.
        controller.pause().stop();
        // Another app asks for a photo: a second camera screen, while the first waits stopped.
        start();
        // The second screen must still save a photo and its row while the first screen holds its
        // stopped state.
        File photo = shoot(() -> activity.findViewById(R.id.button_capture).performClick());
        assertNotNull(CameraTestSupport.lastRow());
        assertEquals(photo.getName(), CameraTestSupport.lastRow().name);
    }

    /** Taps icon i of the review bar: keep, delete, frame, share. */
    private void review(int i) {
        // The review bar is the last child added to layout_frame, and its icons begin at child
        // index 2. So i = 0 (keep) is child 2 and i = 3 (share) is child 5.
        ViewGroup frames = activity.findViewById(R.id.layout_frame);
        ((ViewGroup) frames.getChildAt(frames.getChildCount() - 1)).getChildAt(2 + i).performClick();
    }

    @Test
    public void reviewKeepsDeletesFramesAndShares() {
        // With preview on, each shot stops in review. save_original is off, so the originals copy
        // should go once a photo is kept. One-shot share is off, so share starts ShareActivity.
        SharedPrefsUtil.putBoolean("preview", true);
        SharedPrefsUtil.putBoolean("save_original", false);
        SharedPrefsUtil.putBoolean("oneshot_share_swit", false);
        start();
        Runnable capture = () -> activity.findViewById(R.id.button_capture).performClick();
        File kept = shoot(capture);
        // With review on, the shot leaves the screen in ResultMode instead of saving at once.
        assertTrue(OnScreenLayoutManager.getInstance().getCurrentLayout() instanceof ResultMode);
        File original = new File(MediaFiles.getOriginalDir(), kept.getName());
        // While the photo is under review, its source copy exists even though save_original is
        // off.
        assertTrue(original.exists());
        review(0);
        assertEquals(kept.getName(), CameraTestSupport.lastRow().name);
        // "save_original" is off: the untouched source goes once the photo is kept.
        assertFalse(original.exists());

        File deleted = shoot(capture);
        review(1);
        // Delete removes the photo and its original and adds no row, so the newest row still names
        // the photo kept earlier.
        assertFalse(deleted.exists());
        assertFalse(new File(MediaFiles.getOriginalDir(), deleted.getName()).exists());
        assertEquals(kept.getName(), CameraTestSupport.lastRow().name);

        File framed = shoot(capture);
        review(2);
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // started by its own tap.
        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(Arrays.asList(framed.getPath()), puzzle.getStringArrayListExtra("image_paths"));

        File shared = shoot(capture);
        review(3);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(shared.getPath(), share.getStringExtra("image_path"));

        // With one-shot share on and a selection stored, the share icon must open ShareDialog
        // instead.
        SharedPrefsUtil.putBoolean("oneshot_share_swit", true);
        SharedPrefsUtil.putInt("oneshot_current_selection", 1000);
        shoot(capture);
        review(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // Null here proves that no activity was started alongside the dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void plainPreviewOpensOnFocusAndLaysOutTheCaptureScreen() {
        start();
        // Id 1 is the front camera registered by CameraTestSupport, picked because settings()
        // stores CameraFront as true.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.getCameraController().isFrontCamera());
        SurfaceView surface = activity.getPreviewSurface();
        assertEquals(FrameLayout.class, surface.getParent().getClass());
        // The 640x480 preview, upright, fitted into the screen above the control bar.
        ViewGroup.LayoutParams size = surface.getLayoutParams();
        // The 640x480 preview turned upright is 480 wide by 640 high, so 480*height must equal
        // 640*width. The 640*4 delta allows a few pixels of rounding. For example, 480x641 gives
        // 307680 against 307200, a difference of 480.
        assertEquals(480 * size.height, 640 * size.width, 640 * 4);
        assertTrue(OnScreenLayoutManager.getInstance().getModelLayout().isShowing());
        // The effect label shows the name of effect 77, which settings() stored.
        assertEquals(activity.getString(R.string.e_ct_jingping),
                ((TextView) activity.findViewById(R.id.text_effect)).getText().toString());
    }

    @Test
    public void liveEffectWithoutGlSurfaceFallsBackAfterASecondAndStaysUsable() {
        // Live effect on, with PreviewState 0, so the screen first tries the GL preview. start()
        // is called directly, without this class's helper, so no frame reaches the GL surface.
        SharedPrefsUtil.putBoolean("live_effect", true);
        SharedPrefsUtil.putInt("PreviewState", 0);
        SharedPrefsUtil.putBoolean("preview", true);
        controller = CameraTestSupport.start(null);
        activity = controller.get();
        assertTrue(activity.getPreviewSurface() instanceof CameraPreview);
        // No frame reaches the GL preview within a second: a 1x1 surface takes the camera, which
        // restarts and lays the screen out again.
        ModelLayout before = OnScreenLayoutManager.getInstance().getModelLayout();
        // One second of looper time reaches the fallback. waitFor then lets the camera restart,
        // and a replaced model layout object shows that the screen laid itself out again.
        CameraTestSupport.idle(1000);
        CameraTestSupport.waitFor(() -> OnScreenLayoutManager.getInstance().getModelLayout() != before
                && activity.getCameraController().isPreviewing() && activity.isCameraReady());
        assertEquals(2, SharedPrefsUtil.getInt("PreviewState", 0));
        ViewGroup realtime = activity.findViewById(R.id.layout_realtime);
        // PreviewState 2 and a 1-pixel-wide first child of the realtime layout show that the
        // fallback surface is in place.
        assertEquals(1, realtime.getChildAt(0).getLayoutParams().width);
        // A new frame is needed because the camera restarted on the new surface.
        CameraTestSupport.frame(activity);
        shoot(() -> activity.findViewById(R.id.button_capture).performClick());
        assertTrue(OnScreenLayoutManager.getInstance().getCurrentLayout() instanceof ResultMode);
    }

    @Test
    public void effectIsChosenInTheGalleryOrByTheIndicatorAndSetOnTheSavedRow() {
        SharedPrefsUtil.putBoolean("preview", false);
        start();
        // Opens the effect gallery; a second of looper time lets its grid lay out.
        activity.findViewById(R.id.ctl_button_effect).performClick();
        assertTrue(OnScreenLayoutManager.getInstance().getCurrentLayout() instanceof EffectChooseLayout);
        CameraTestSupport.idle(1000);
        // Grid children are indexed from the first visible position. With first visible 0,
        // position 3 is child 3; had the grid scrolled to 2, it would be child 1.
        GridView grid = activity.findViewById(R.id.effect_gallery);
        // Position 3 is the exposure preset (id 5), tapped where it shows; a second tap on it
        // closes the gallery.
        View item = grid.getChildAt(3 - grid.getFirstVisiblePosition());
        // The check runs after each tap: the first tap selects id 5, and the second closes the
        // gallery but must leave id 5 stored.
        for (int i = 0; i < 2; i++) {
            Touch.tap(item);
            CameraTestSupport.idle(500);
            assertEquals(5, SharedPrefsUtil.getInt("effect_type_id", 0));
        }
        TextView name = activity.findViewById(R.id.text_effect);
        assertEquals(activity.getString(R.string.e_exposure), name.getText().toString());
        shoot(() -> activity.findViewById(R.id.button_capture).performClick());
        assertEquals(5, CameraTestSupport.lastRow().effectId);

        // A tap on the indicator goes to the next preset, a long press to none and back.
        View indicator = activity.findViewById(R.id.onscreen_effect_indicator);
        // From the exposure preset (5), a tap moves to the next preset, 65, and its name appears
        // on the label.
        indicator.performClick();
        assertEquals(65, SharedPrefsUtil.getInt("effect_type_id", 0));
        assertEquals(activity.getString(R.string.e_seasons), name.getText().toString());
        // A long press stores 0 (none). A second long press returns to the preset that was current
        // before.
        indicator.performLongClick();
        assertEquals(0, SharedPrefsUtil.getInt("effect_type_id", -1));
        assertEquals(activity.getString(R.string.e_none), name.getText().toString());
        // A photo kept through the review does not make None the effect to go back to.
        SharedPrefsUtil.putBoolean("preview", true);
        // The photo is kept from review while None is current, so its row records effect 0.
        shoot(() -> activity.findViewById(R.id.button_capture).performClick());
        review(0);
        CameraTestSupport.idle(200);
        assertEquals(0, CameraTestSupport.lastRow().effectId);
        // The long press brings back 65, which shows that keeping a None photo did not overwrite
        // the remembered preset.
        indicator.performLongClick();
        assertEquals(65, SharedPrefsUtil.getInt("effect_type_id", 0));
    }

    private File captureForResult(File output) {
        // Builds the request another app would send: ACTION_IMAGE_CAPTURE with a file uri in
        // EXTRA_OUTPUT. setClass sends it straight to the capture screen.
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClass(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        controller = CameraTestSupport.start(request);
        activity = controller.get();
        // A calling activity is set so the screen has a caller to return its result to.
        shadowOf(activity).setCallingActivity(new ComponentName("com.example.caller", "com.example.caller.Main"));
        // A frame is fed here because this helper bypasses the support class's start() in this
        // test class.
        CameraTestSupport.frame(activity);
        File photo = shoot(() -> activity.findViewById(R.id.button_capture).performClick());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Intent does not override equals, so the result must be the very request object the
        // screen was started with.
        assertEquals(request, shadowOf(activity).getResultIntent());
        return photo;
    }

    @Test
    public void captureForAnotherAppCopiesThePhotoToItsOutputOutsideAppData() throws Exception {
        SharedPrefsUtil.putBoolean("preview", true);
        // caller.jpg sits in the folder above the app's photo folder. It is deleted first, so the
        // byte comparison depends only on this run.
        File output = new File(new File(MediaFiles.getRootDir()).getParentFile(), "caller.jpg");
        output.delete();
        File photo = captureForResult(output);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(output.toPath()));

        // Closed here because captureForResult overwrites controller with the second screen.
        CameraTestSupport.close(controller);
        // A target inside the app's private data directory: the screen still finishes with
        // RESULT_OK, but no file may appear there.
        File inAppData = new File(activity.getApplicationInfo().dataDir, "caller.jpg");
        captureForResult(inAppData);
        assertFalse(inAppData.exists());
    }

    private boolean key(int code) {
        // The return value of onKeyDown tells whether the screen consumed the key.
        return activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Answers the camera's pending focus request. */
    private void focused() {
        // Waits until the camera shadow records an autoFocus call, then reports success with the
        // same camera, which runs the screen's focus callback.
        ShadowCamera camera = shadowOf(CameraHolder.getCamera());
        CameraTestSupport.waitFor(camera::hasRequestedAutoFocus);
        camera.invokeAutoFocusCallback(true, CameraHolder.getCamera());
    }

    @Test
    public void focusKeyFocusesOncePerPressAndFreesTheControlsOnItsResult() {
        start();
        // Answers the autofocus started when the preview opened, so the key press below starts a
        // fresh request.
        focused();
        View focus = activity.getFocusView();
        assertTrue(key(KeyEvent.KEYCODE_FOCUS));
        assertEquals(View.VISIBLE, focus.getVisibility());
        // While the focus request is pending, the capture button stays disabled; answering it
        // clears the focus view and enables the button again.
        assertFalse(activity.findViewById(R.id.button_capture).isEnabled());
        focused();
        assertEquals(View.GONE, focus.getVisibility());
        assertTrue(activity.findViewById(R.id.button_capture).isEnabled());
        // Held down, the key focuses no more until it is let go.
        key(KeyEvent.KEYCODE_FOCUS);
        // A second onKeyDown without an onKeyUp counts as a held key, so no new focus starts.
        assertEquals(View.GONE, focus.getVisibility());
        activity.onKeyUp(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
        // deviceId is static, so its value is saved here and restored in finally. Otherwise the
        // device id set here would carry into later tests in the same process.
        int device = DeviceHelper.deviceId;
        DeviceHelper.deviceId = 0x5000040;
        try {
            key(KeyEvent.KEYCODE_FOCUS);
            assertEquals(View.VISIBLE, focus.getVisibility());
            // On the HTC EVO 3D the focus result is taken a tenth of a second late.
            focused();
            assertEquals(View.VISIBLE, focus.getVisibility());
            // 100 ms of looper time runs the delayed handling of the focus result.
            CameraTestSupport.idle(100);
            assertEquals(View.GONE, focus.getVisibility());
        } finally {
            DeviceHelper.deviceId = device;
        }
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        start();
        // An open panel takes the key first.
        activity.findViewById(R.id.ctl_button_setting).performClick();
        // With the settings panel open, Back closes it and reports the key as consumed.
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertNull(OnScreenLayoutManager.getInstance().getCurrentLayout());
        CameraTestSupport.idle(200);
        // With no panel open, the first Back only shows the exit toast and is not consumed, so the
        // screen keeps running.
        assertFalse(key(KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.common_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After three seconds the first press is forgotten.
        CameraTestSupport.idle(3000);
        // After more than 3000 ms the earlier press no longer counts. This press becomes a new
        // first press, and the next one falls within the window and finishes the screen.
        assertFalse(key(KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
