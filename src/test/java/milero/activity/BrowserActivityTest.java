/*
 * Covers the picture browser: listing saved pictures with thumbnails, opening one in the gallery,
 * sharing and confirmed deleting, the new-picture chooser, and pick mode for ShareActivity. Every
 * test starts from the two pictures that savePictures writes, each a JPEG file in
 * MediaFiles.getRootDir() plus a ThumbnailDatabase row. The list therefore begins with
 * IMG_0002.jpg (time 2000) above IMG_0001.jpg (time 1000).
 */
package milero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritanor.GifContent;
import com.pritanor.ThumbnailDatabase;
import com.util.MediaFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import milero.activity.share.ShareActivity;
import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Paths of the two pictures, set again before each test.
     */
    static String first, second;

    /** Saves a picture as the camera does: the file, then its database row with a thumbnail. */
    static String save(String name, long time, int effect) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The name is appended without a separator, so getRootDir() has to end with one.
        String path = MediaFiles.getRootDir() + name;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ThumbnailDatabase db = new ThumbnailDatabase(context);
        // The third argument comes back as the row's effectId.
        db.insertRecord(name, time, effect, null, bitmap, 0);
        db.close();
        return path;
    }

    static ArrayList<GifContent> rows() {
        ArrayList<GifContent> list = new ArrayList<>();
        new ThumbnailDatabase(RuntimeEnvironment.getApplication()).loadRecords(list, true);
        return list;
    }

    /** The MediaStore delete the app asked for first: its table and the path. */
    static String mediaStoreDelete(Context context) {
        ShadowContentResolver.DeleteStatement d = shadowOf(context.getContentResolver()).getDeleteStatements().get(0);
        // Gives the external images URI, a space, then the path that was the first selection
        // argument.
        return d.getUri() + " " + d.getSelectionArgs()[0];
    }

    private static void idle() {
        // Two seconds of main-looper time, enough for the work these tests post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Before
    public void savePictures() throws Exception {
        // Storage is reported as mounted, so the app treats the root directory as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Empties the root directory so that files left by another test can't add rows.
        for (File f : new File(MediaFiles.getRootDir()).listFiles()) {
            f.delete();
        }
        first = save("IMG_0001.jpg", 1000L, 5);
        second = save("IMG_0002.jpg", 2000L, 0);
    }

    /** Started as the home page's Pictures entry starts it. */
    private BrowserActivity start() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)).setup().get();
        idle();
        return browser;
    }

    private static View row(BrowserActivity browser, int i, int id) {
        return ((ListView) browser.findViewById(R.id.listview_browser)).getChildAt(i).findViewById(id);
    }

    private static Bitmap logo(BrowserActivity browser) {
        return ((BitmapDrawable) ((ImageView) row(browser, 0, R.id.view_logo)).getDrawable()).getBitmap();
    }

    @Test
    public void listsSavedPicturesWithThumbnailsAndDropsStaleRows() throws Exception {
        // A third picture whose row is saved but whose file is deleted, leaving a stale row.
        new File(save("IMG_0003.jpg", 3000L, 0)).delete();
        BrowserActivity browser = start();
        assertEquals(2, browser.listView.getCount());
        // The stale row leaves the database too, not just the list.
        assertEquals(2, rows().size());
        // The thumbnails load in the background and show when the list is refreshed.
        for (int i = 0; i < 50 && logo(browser) == browser.defaultThumb; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("IMG_0002.jpg", ((TextView) row(browser, 0, R.id.textview_name)).getText());
        assertNotSame(browser.defaultThumb, logo(browser));
    }

    @Test
    public void tapOpensGalleryAtThatPicture() {
        BrowserActivity browser = start();
        // Row 1 is IMG_0001.jpg, the older picture.
        browser.listView.performItemClick(browser.listView.getChildAt(1), 1, 1);
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        // The gallery gets the list position, 1, and the browser closes.
        assertEquals(1, next.getIntExtra("image_position", -1));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void shareAndConfirmedDeleteFromTheList() {
        BrowserActivity browser = start();
        // Row 0 is the newest picture, second.
        row(browser, 0, R.id.layout_share).performClick();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second, next.getStringExtra("image_path"));

        row(browser, 0, R.id.layout_delete).performClick();
        // Delete asks first; only the dialog's positive button removes the picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
        // The delete removes the file, the MediaStore entry by path, the database row and the list
        // row, leaving IMG_0001.jpg on top.
        assertFalse(new File(second).exists());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " " + second, mediaStoreDelete(browser));
        assertEquals(1, rows().size());
        assertEquals("IMG_0001.jpg", ((TextView) row(browser, 0, R.id.textview_name)).getText());
    }

    @Test
    public void newPictureDialogOpensCameraOrPickerAndOpensAgainAfterBack() {
        BrowserActivity browser = start();
        browser.findViewById(R.id.button_new).performClick();
        // Back closes the chooser; New then opens it again.
        idle();
        Dialog closed = ShadowDialog.getLatestDialog();
        View decor = closed.getWindow().getDecorView();
        // A full key press, down then up, is sent to the dialog's window.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(closed.isShowing());
        browser.findViewById(R.id.button_new).performClick();
        // A new dialog object is shown, not the closed one again.
        assertTrue(ShadowDialog.getLatestDialog() != closed && ShadowDialog.getLatestDialog().isShowing());
        // layout_capture starts CaptureActivity and layout_picture starts LoadPictureActivity,
        // each from a freshly opened chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_capture).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        browser.findViewById(R.id.button_new).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_picture).performClick();
        assertEquals(LoadPictureActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickModeReturnsTheTappedPath() {
        // Started bare; the photo chooser asks the browser for a result with request code 2005.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.share_photo_choose).performClick();
        ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(2005, request.requestCode);
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, request.intent);
        // The calling activity is set before setup, so it is already known from onCreate on.
        shadowOf(c.get()).setCallingActivity(new ComponentName(share, ShareActivity.class));
        BrowserActivity browser = c.setup().get();
        idle();
        // In pick mode, rows show no delete control.
        assertEquals(View.GONE, row(browser, 1, R.id.layout_delete).getVisibility());
        browser.listView.performItemClick(browser.listView.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The tapped row's path comes back in image_path with RESULT_OK, and the browser closes.
        assertEquals(first, shadowOf(browser).getResultIntent().getStringExtra("image_path"));
        assertTrue(browser.isFinishing());
    }
}
