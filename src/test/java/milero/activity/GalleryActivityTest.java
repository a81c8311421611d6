/*
 * Exercises the full-screen picture viewer over the two pictures that
 * BrowserActivityTest.savePictures() stores, reusing that class's first and second paths and its
 * rows() and mediaStoreDelete() readers. Each test opens the screen at a position, as the browser
 * does, then drives it with raw touch events, toolbar clicks and dialog buttons. Time moves only
 * through idle(), which steps the system clock and the main looper together.
 */
package milero.activity;

import static milero.activity.BrowserActivityTest.first;
import static milero.activity.BrowserActivityTest.mediaStoreDelete;
import static milero.activity.BrowserActivityTest.rows;
import static milero.activity.BrowserActivityTest.second;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ui.ZoomableImageView;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import milero.activity.share.ShareActivity;
import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void savePictures() throws Exception {
        // A fresh BrowserActivityTest instance is used only for its setup method, so both classes
        // start from the same two pictures and rows.
        new BrowserActivityTest().savePictures();
        // One-shot share is off, so the share button starts ShareActivity instead of a dialog.
        SharedPrefsUtil.putBoolean("oneshot_share_swit", false);
    }

    /** Runs the main looper task by task for about 2 s: the gallery's scroll re-posts itself until time passes. */
    private static void idle() {
        // 400 steps of 5 ms each, about 2 s in all. The clock moves before each single task, so a
        // task that checks elapsed time sees it grow and eventually stops re-posting.
        for (int i = 0; i < 400; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Opened as a tap in the browser opens it. */
    private static ActivityController<GalleryActivity> open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class,
                intent.putExtra("image_position", position)).setup();
        idle();
        return c;
    }

    private static String text(Object owner, int id) {
        // An activity and a dialog have no common findViewById type, so each case is cast on its
        // own.
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((GalleryActivity) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void touch(View v, long t, int action, float x, float y) {
        // Down time and event time are both t, and gesture handling reads intervals from them, so
        // each test spaces its events by hand.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void swipeZoomAndPanOnePictureWithPositionLabels() {
        GalleryActivity gallery = open(0).get();
        // Position 0 is labelled as the first of two pictures.
        assertEquals("1 / 2", text(gallery, R.id.image_count));
        View g = gallery.gallery;
        float cx = g.getWidth() / 2f, cy = g.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A short quick swipe: too short to scroll half a page, so only the swipe turns it.
        touch(g, t, MotionEvent.ACTION_DOWN, cx + 30, cy);
        touch(g, t + 10, MotionEvent.ACTION_MOVE, cx, cy);
        touch(g, t + 20, MotionEvent.ACTION_MOVE, cx - 30, cy);
        touch(g, t + 30, MotionEvent.ACTION_UP, cx - 30, cy);
        idle();
        // The position label and the effect label follow the newly selected picture.
        assertEquals("2 / 2", text(gallery, R.id.image_count));
        assertEquals("Effect [ Exposure ]", text(gallery, R.id.text_effect));

        // A double tap zooms in, then a drag pans the zoomed picture.
        ZoomableImageView image = (ZoomableImageView) gallery.gallery.getSelectedView();
        t = SystemClock.uptimeMillis();
        // Two taps at the same point 100 ms apart, each held 50 ms, make a double tap.
        for (long d : new long[] { 0, 100 }) {
            touch(g, t + d, MotionEvent.ACTION_DOWN, cx, cy);
            touch(g, t + d + 50, MotionEvent.ACTION_UP, cx, cy);
        }
        idle();
        assertTrue(image.getCurrentZoom() > 1.5f);
        int left = image.getImageRect().left;
        t = SystemClock.uptimeMillis();
        // Only DOWN and MOVE events are sent, with no UP, so the pan must take effect while the
        // drag is still going.
        touch(g, t, MotionEvent.ACTION_DOWN, cx, cy);
        touch(g, t + 10, MotionEvent.ACTION_MOVE, cx + 20, cy);
        touch(g, t + 20, MotionEvent.ACTION_MOVE, cx + 40, cy);
        assertNotEquals(left, image.getImageRect().left);
    }

    @Test
    public void pinchAfterAFingerIsLiftedAndPutDownAgainStartsFromTheNewSpacing() {
        GalleryActivity gallery = open(0).get();
        View g = gallery.gallery;
        ZoomableImageView image = (ZoomableImageView) gallery.gallery.getSelectedView();
        float cx = g.getWidth() / 2f, cy = g.getHeight() / 2f;
        // Pointer index 1 shifted into the action's index bits marks the second finger in the
        // POINTER_DOWN and POINTER_UP actions.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 100 px apart and move to 150 px apart, which zooms in; that zoom is
        // recorded before one finger lifts.
        Touch.touch(g, MotionEvent.ACTION_DOWN, cx - 50, cy);
        Touch.touch(g, MotionEvent.ACTION_POINTER_DOWN | second, cx - 50, cy, cx + 50, cy);
        Touch.touch(g, MotionEvent.ACTION_MOVE, cx - 50, cy, cx + 50, cy);
        Touch.touch(g, MotionEvent.ACTION_MOVE, cx - 75, cy, cx + 75, cy);
        float zoom = image.getCurrentZoom();
        Touch.touch(g, MotionEvent.ACTION_POINTER_UP | second, cx - 75, cy, cx + 75, cy);
        // The second finger again, 40 px from the first: the next move only takes the new spacing.
        Touch.touch(g, MotionEvent.ACTION_POINTER_DOWN | second, cx - 75, cy, cx - 35, cy);
        // The fingers are now 40 px apart. The zoom stays within 0.001 of the recorded value, so
        // this move only sets the new starting spacing and is not compared with the old 150 px.
        Touch.touch(g, MotionEvent.ACTION_MOVE, cx - 75, cy, cx - 35, cy);
        assertEquals(zoom, image.getCurrentZoom(), 0.001f);
    }

    @Test
    public void deleteAfterConfirmationRemovesFileMediaStoreRowAndRecord() {
        GalleryActivity gallery = open(0).get();
        gallery.findViewById(R.id.button_delete).performClick();
        // Cancelling the confirmation leaves the picture on disk.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        assertTrue(new File(second).exists());
        gallery.findViewById(R.id.button_delete).performClick();
        // Confirming deletes the picture; idle() then lets the gallery refresh its label and list.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
        assertFalse(new File(second).exists());
        // The media store delete must target the external images uri with the second picture's
        // path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " " + second, mediaStoreDelete(gallery));
        assertEquals(1, rows().size());
        assertEquals("1 / 1", text(gallery, R.id.image_count));
    }

    @Test
    public void fileInfoShowsTheSelectedPicture() {
        // Position 1 holds first and position 0 holds second, as the delete test shows by removing
        // second from position 0.
        GalleryActivity gallery = open(1).get();
        gallery.findViewById(R.id.button_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("IMG_0001.jpg", text(info, R.id.dialog_name));
        assertEquals(first, text(info, R.id.dialog_path));
        assertEquals("320 * 240", text(info, R.id.dialog_resolution));
    }

    @Test
    public void toolbarSharesEditsAndGoesToListOrCamera() {
        // Each toolbar button starts a different screen for the selected picture, and each intent
        // is taken in turn.
        GalleryActivity gallery = open(1).get();
        gallery.findViewById(R.id.button_share).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, next.getStringExtra("image_path"));
        gallery.findViewById(R.id.button_edit).performClick();
        next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(first), next.getStringArrayListExtra("image_paths"));
        gallery.findViewById(R.id.button_mode).performClick();
        next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // The browser is asked to show the same position that the viewer has selected.
        assertEquals(1, next.getIntExtra("image_position", -1));
        gallery.findViewById(R.id.button_camera).performClick();
        next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        // Going to the camera also finishes the viewer.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void staleRowsAreDroppedOnlyWhileStorageIsMounted() {
        // first is removed from disk while its row stays, which makes the row stale.
        new File(first).delete();
        // While storage is unmounted, the viewer shows only the picture that still exists but
        // keeps the stale row, so two rows remain after closing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<GalleryActivity> c = open(0);
        assertEquals("1 / 1", text(c.get(), R.id.image_count));
        c.pause().stop().destroy();
        assertEquals(2, rows().size());

        // Once storage is mounted again, opening and closing the viewer drops the stale row.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(0).pause().stop().destroy();
        assertEquals(1, rows().size());
    }
}
