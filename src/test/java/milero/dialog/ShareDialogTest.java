/*
 * Drives the gallery's share button end to end, with one-shot sharing switched on. The dialog's
 * instant button uploads the shown photo to the network named by the stored selection. Its other
 * button opens ShareActivity for that photo, and that screen's more button hands Android's chooser
 * an ACTION_SEND of the file. Setup comes from ShareActivityTest's helpers. The photo gets both a
 * JPEG on disk and a thumbnail record so the gallery has something to show.
 */
package milero.dialog;

import static milero.activity.share.ShareActivityTest.jpeg;
import static milero.activity.share.ShareActivityTest.logIn;
import static milero.activity.share.ShareActivityTest.prepare;
import static milero.activity.share.ShareActivityTest.runService;
import static milero.activity.share.ShareActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.util.AppUtils;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import milero.activity.GalleryActivity;
import milero.activity.share.ShareActivity;
import milero.hd.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void oneShotShareUploadsOrOpensShareScreenAndChooser() throws Exception {
        prepare();
        logIn(start(), 0);
        SharedPrefsUtil.putBoolean("oneshot_share_swit", true);
        // The stored selection decides which network the instant button names; with 1000 the test
        // expects the label checked below.
        SharedPrefsUtil.putInt("oneshot_current_selection", 1000);
        String path = jpeg("IMG_0001.jpg", 64, 48);
        AppUtils.createThumbnailDatabase().insertRecord("IMG_0001.jpg", 1000L, 0, null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0);
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // A second of main-looper time lets the gallery finish its start-up work before its
        // buttons are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This is counted before sharing, so the later check measures exactly one new upload,
        // however many photos earlier steps left on the server.
        int photos = StandInServer.photos.size();

        gallery.findViewById(R.id.button_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sina Weibo", ((Button) dialog.findViewById(R.id.instant_share_butn)).getText());
        dialog.findViewById(R.id.instant_share_butn).performClick();
        runService(gallery.getApplication());
        assertEquals(photos + 1, StandInServer.photos.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gallery.findViewById(R.id.button_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.other_share_butn).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(path, next.getStringExtra("image_path"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        share.findViewById(R.id.share_more_butn).performClick();
        // The chooser intent wraps the real one in EXTRA_INTENT, so the ACTION_SEND is read from
        // there.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
