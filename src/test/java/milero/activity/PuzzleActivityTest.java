/*
 * Exercises the collage editor. It takes picture paths, shows each in a cell of a frame, steps
 * through frames and grid layouts, pans and zooms a cell's crop, and saves or shares the result.
 * saved checks a save three ways at once: the last thumbnail-database row, the PNG under
 * MediaFiles' root directory, and exactly one media-store row for that path. Some of the editor's
 * work finishes after the triggering call, so click and next poll with short sleeps and looper
 * idles. Storage is mounted through Robolectric's shadows before any save.
 */
package milero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static milero.activity.Touch.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritanor.GifContent;
import com.pritanor.ThumbnailDatabase;
import com.ui.CropImageView;
import com.util.MediaFiles;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import milero.activity.share.ShareActivity;

import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

    /**
     * Picture i gets COLORS[i % 3], so a cell's centre pixel shows which path landed in that cell.
     */
    static final int[] COLORS = { 0xffff0000, 0xff00ff00, 0xff0000ff };

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private final Context app = RuntimeEnvironment.getApplication();

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * MediaProvider is registered again on each call, so calling this twice in one test would drop
     * the earlier rows.
     */
    static ArrayList<String> pictures(int count) throws Exception {
        MediaProvider.register();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            paths.add(MediaProvider.picture(dir, "p" + i + ".png", COLORS[i % 3]));
        }
        return paths;
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and idling 500 ms of looper time each round. It
     * returns null if no start is recorded, so callers can assert that nothing opened.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the storage directory, so a free-space check sees room to
        // write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    /** The last saved picture: its thumbnail row, file and media store row, checked against each other. */
    private GifContent saved(int center) {
        GifContent row = new ThumbnailDatabase(app).getLastRecord();
        // The four digits after IMG_ are parsed by the share test as the save number.
        assertTrue(row.name.matches("IMG_\\d{4}\\.png"));
        assertEquals(80, row.thumb.getWidth());
        String path = MediaFiles.getRootDir() + row.name;
        Bitmap picture = BitmapFactory.decodeFile(path);
        // The saves these tests make are 420 by 560, although the sources are 90 by 60; (210, 280)
        // is the saved picture's centre.
        assertEquals(420, picture.getWidth());
        assertEquals(560, picture.getHeight());
        assertEquals(center, picture.getPixel(210, 280));
        try (Cursor c = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + "=?", new String[] { path }, null)) {
            assertEquals(1, c.getCount());
        }
        // filePath is set from the computed path, so callers can compare it with the share
        // intent's image_path.
        row.filePath = path;
        return row;
    }

    /**
     * Builds one "left,top,width,height" entry per cell, so two layouts compare equal only if
     * every cell keeps its margins and size; every cell must have MarginLayoutParams, or the cast
     * fails.
     */
    private static String layout(ViewGroup cells) {
        String s = "";
        for (int i = 0; i < cells.getChildCount(); i++) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cells.getChildAt(i).getLayoutParams();
            s += p.leftMargin + "," + p.topMargin + "," + p.width + "," + p.height + " ";
        }
        return s;
    }

    /** A tap once the buttons take taps again (they are off while the pictures load). */
    private static void click(PuzzleActivity activity, int id) throws InterruptedException {
        // Up to 100 polls of 20 ms; after that the click is made anyway.
        for (int i = 0; i < 100 && !activity.findViewById(id).isClickable(); i++) {
            Thread.sleep(20);
            idle();
        }
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void composeShowsPicturesInFrameCyclesFramesAndGridsAndPansAndZoomsACell() throws Exception {
        SharedPrefsUtil.putInt("image_add", 0);
        // The pictures as LoadPictureActivity's Preview hands them on.
        Intent intent = new Intent(app, PuzzleActivity.class);
        intent.putExtra("image_paths", pictures(3));
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        idle();
        ImageView frame = activity.findViewById(R.id.view_image);
        // The cells are the children of puzzle_layout's first child, one per picture path.
        ViewGroup cells = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.puzzle_layout)).getChildAt(0);
        assertEquals(3, cells.getChildCount());
        for (int i = 0; i < 3; i++) {
            Bitmap picture = shown((ImageView) cells.getChildAt(i));
            assertEquals(COLORS[i], picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        }

        // Frame mode: next and previous step through the frames.
        int border = shown(frame).getPixel(2, 2);
        click(activity, R.id.button_next);
        // Pixel (2, 2) lies in the frame's border, so a change there means another frame is
        // showing.
        assertNotEquals(border, shown(frame).getPixel(2, 2));
        click(activity, R.id.button_prev);
        assertEquals(border, shown(frame).getPixel(2, 2));
        // Grid mode: next lays the cells out another way.
        touch(activity.findViewById(R.id.button_grid), MotionEvent.ACTION_DOWN, 1, 1);
        // The grid button got only a DOWN touch, which is what switched to grid mode; the layout
        // is captured after that and before next.
        String grid = layout(cells);
        click(activity, R.id.button_next);
        assertNotEquals(grid, layout(cells));
        // Random takes another frame.
        click(activity, R.id.button_edit);
        assertNotEquals(border, shown(frame).getPixel(2, 2));

        // A drag pans the picture in its cell and a pinch zooms it.
        CropImageView cell = (CropImageView) cells.getChildAt(0);
        Rect before = cell.getCropRect();
        // Moving the finger from (40, 40) to (20, 20) drags the picture up and left, so the crop
        // rectangle moves right and down: left plus top grows while the height stays the same.
        touch(cell, MotionEvent.ACTION_DOWN, 40, 40);
        touch(cell, MotionEvent.ACTION_MOVE, 20, 20);
        touch(cell, MotionEvent.ACTION_UP, 20, 20);
        Rect panned = cell.getCropRect();
        assertTrue(panned.left + panned.top > before.left + before.top);
        assertEquals(before.height(), panned.height());
        touch(cell, MotionEvent.ACTION_DOWN, 40, 40);
        // The pointer-down action carries index 1 in its pointer-index bits; the second finger
        // starts at (80, 40), 40 px from the first.
        touch(cell, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 40, 80, 40);
        // The fingers spread from 40 px to 120 px apart, three times wider, and the assertion
        // wants the crop width below half of what it was.
        touch(cell, MotionEvent.ACTION_MOVE, 20, 40, 140, 40);
        assertTrue(cell.getCropRect().width() < panned.width() / 2);
    }

    @Test
    public void saveFromGalleryEditWritesPictureAndItsRowsThenOpensGallery() throws Exception {
        // Storage is mounted and sized before the gallery reads the root directory.
        mountStorage();
        MediaProvider.register();
        // The picture sits in the app's root directory and has a thumbnail row, so the gallery
        // shows it and its edit button opens it in the editor.
        MediaProvider.picture(new File(MediaFiles.getRootDir()), "shot.png", COLORS[1]);
        new ThumbnailDatabase(app).insertThumbnail("shot.png", 1L, null);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        gallery.findViewById(R.id.button_edit).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, edit).setup().get();
        idle();

        click(activity, R.id.button_save);
        assertEquals(GalleryActivity.class.getName(), next(activity).getComponent().getClassName());
        // The saved collage's centre must show the edited picture's colour.
        saved(COLORS[1]);
    }

    @Test
    public void shareSavesFirstThenSaveReusesTheFileAndAChangeSavesTheNextNumberAndAFailedSaveKeepsTheCollage() throws Exception {
        mountStorage();
        // With one-shot sharing off, Share opens ShareActivity.
        SharedPrefsUtil.putBoolean("oneshot_share_swit", false);
        Intent intent = new Intent(app, PuzzleActivity.class).putExtra("image_paths", pictures(1));
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        idle();

        click(activity, R.id.button_share);
        // Share saves first: the saved file's path is the image_path extra it sends.
        Intent share = next(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        GifContent first = saved(COLORS[0]);
        assertEquals(first.filePath, share.getStringExtra("image_path"));
        // Nothing changed: Save opens the gallery on the same file.
        click(activity, R.id.button_save);
        assertEquals(GalleryActivity.class.getName(), next(activity).getComponent().getClassName());
        // The same name means no new file was written.
        assertEquals(first.name, saved(COLORS[0]).name);
        // After a change Save writes the next number.
        click(activity, R.id.button_edit);
        // The edit button's random frame changes the collage, so this save cannot reuse the file.
        click(activity, R.id.button_save);
        assertEquals(GalleryActivity.class.getName(), next(activity).getComponent().getClassName());
        // Characters 4 to 7 of IMG_nnnn.png hold the number; IMG_0003.png, for example, gives 3,
        // so the next save must be IMG_0004.png.
        int n = Integer.parseInt(first.name.substring(4, 8));
        assertEquals(String.format("IMG_%04d.png", n + 1), saved(COLORS[0]).name);
        // Without storage nothing is saved and nothing opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Each button press waits until the button is clickable again, so the save below starts
        // from a finished edit.
        click(activity, R.id.button_edit);
        click(activity, R.id.button_save);
        // next returns null only after all 100 polls, so no start was recorded in that time.
        assertEquals(null, next(activity));
        // The last thumbnail row is still the one from the previous save.
        assertEquals(String.format("IMG_%04d.png", n + 1), new ThumbnailDatabase(app).getLastRecord().name);
        // The collage still shows its picture.
        ImageView cell = (ImageView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.puzzle_layout)).getChildAt(0)).getChildAt(0);
        Bitmap picture = shown(cell);
        assertEquals(COLORS[0], picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }
}
