/*
 * Checks the picture picker that the browser's new-item dialog opens. It lists media-store folders
 * and shows one folder's pictures with placeholder thumbnails that a loader then replaces. Up to
 * seven pictures can be chosen into a strip, with a count of those still allowed, and Preview
 * hands the choice to the puzzle screen. The pictures come from MediaProvider, which must be
 * registered before the picker queries. openFolder follows the user's path to an open folder and
 * idles the main looper after each step, so posted list and loader updates are visible.
 */
package milero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class LoadPictureActivityTest {

    private static void idle() {
        // 300 ms of looper time runs the work the picker posts, including short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static LoadPictureActivity openFolder(String folder) {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        browser.findViewById(R.id.button_new).performClick();
        // The dialog's picture row starts the picker; the intent it records is reused below, so
        // the picker gets the extras the browser sends.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_picture).performClick();
        Intent pick = shadowOf(browser).getNextStartedActivity();
        LoadPictureActivity activity = Robolectric.buildActivity(LoadPictureActivity.class, pick).setup().get();
        idle();
        assertEquals(activity.getString(R.string.loadpic_title),
                ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        ListView folders = activity.findViewById(R.id.listview_folder);
        // Every row is compared. If names repeat, each match is clicked in turn and the last one
        // stays open. If none matches, the picker stays on its folder list.
        for (int i = 0; i < folders.getCount(); i++) {
            if (folder.equals(((FolderInfo) folders.getItemAtPosition(i)).getFolderName())) {
                // With a null view, performItemClick passes i as both the position and the id.
                folders.performItemClick(null, i, i);
            }
        }
        idle();
        return activity;
    }

    @Test
    public void pickExistingListsFolderPicturesAndPreviewOpensPuzzleWithSelection() throws Exception {
        MediaProvider.register();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        // Each call writes a solid-colour 90 by 60 PNG; the returned paths are what the grid items
        // are compared with.
        String a = MediaProvider.picture(dir, "a.png", 0xffff0000);
        String b = MediaProvider.picture(dir, "b.png", 0xff00ff00);
        String c = MediaProvider.picture(dir, "c.png", 0xff0000ff);
        LoadPictureActivity activity = openFolder("Trip");
        // Until its thumbnail is loaded a cell shows the app's icon.
        assertNotNull(activity.placeholderBitmap);

        assertEquals("Trip", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        GridView grid = activity.findViewById(R.id.gridview_select);
        // The grid holds the paths in reverse of insertion order: c was inserted last and sits at
        // position 0.
        assertEquals(Arrays.asList(c, b, a), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1), grid.getItemAtPosition(2)));
        // The loader replaces the placeholder with each picture's thumbnail.
        for (int i = 0; i < 50 && ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap() == activity.placeholderBitmap; i++) {
            // The thumbnails arrive off the main thread, so the loop polls up to 50 times,
            // sleeping 20 ms and idling the looper each time, until the first cell's bitmap is no
            // longer the placeholder; the check compares identity, not pixels.
            Thread.sleep(20);
            idle();
        }
        assertNotSame(activity.placeholderBitmap, ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap());

        // Positions 2 and then 0 select a and then c, and the preview intent lists them in that
        // click order.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        idle();
        // The label counts the slots left: seven allowed minus two chosen gives 5.
        assertEquals("5", ((TextView) activity.findViewById(R.id.textview_chosen)).getText().toString());
        activity.findViewById(R.id.button_preview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(a, c), next.getStringArrayListExtra("image_paths"));
    }

    @Test
    public void atMostSevenAreSelectedAndTheStripRemovesAndResets() throws Exception {
        MediaProvider.register();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Many");
        // Eight pictures are one more than the limit, and each gets its own colour.
        for (int i = 0; i < 8; i++) {
            MediaProvider.picture(dir, i + ".png", 0xff000000 | i * 0x202020);
        }
        LoadPictureActivity activity = openFolder("Many");
        GridView grid = activity.findViewById(R.id.gridview_select);
        TextView left = activity.findViewById(R.id.textview_chosen);
        Gallery strip = activity.findViewById(R.id.gallery_selected);
        // Clicking all eight fills the seven slots with positions 0 to 6 and refuses position 7.
        for (int i = 0; i < 8; i++) {
            grid.performItemClick(null, i, i);
        }
        idle();
        assertEquals(7, strip.getCount());
        assertEquals("0", left.getText().toString());
        // The strip's delete button takes one picture out.
        strip.getChildAt(0).findViewById(R.id.button_delete).performClick();
        idle();
        assertEquals(6, strip.getCount());
        // Removing the first strip entry frees one slot, so the count goes from 0 to 1.
        assertEquals("1", left.getText().toString());
        // Position 7 was refused earlier and now fills the freed slot, giving seven paths again.
        grid.performItemClick(null, 7, 7);
        activity.findViewById(R.id.button_preview).performClick();
        assertEquals(7, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("image_paths").size());
        // Reset empties the strip, and Preview then opens nothing.
        activity.findViewById(R.id.button_reset).performClick();
        // Reset clears the selection, so all seven slots are free again.
        assertEquals("7", left.getText().toString());
        activity.findViewById(R.id.button_preview).performClick();
        // With nothing selected, Preview starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
