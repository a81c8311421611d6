/*
 * Exercises the share queue behind ShareHelper.checkShareTasks and ShareTaskService on a slow EDGE
 * mobile network. A PNG is queued as a JPEG, an oversized JPEG is scaled down into the share
 * directory's GPRS folder, and a repeated task is refused with a toast. The service's worker
 * thread must end with the service. Files come from ShareActivityTest's helpers, and sizes are
 * read back by decoding bounds only.
 */
package milero.share;

import static milero.activity.share.ShareActivityTest.jpeg;
import static milero.activity.share.ShareActivityTest.prepare;
import static milero.activity.share.ShareActivityTest.runService;
import static milero.activity.share.ShareActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.util.MediaFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import milero.activity.share.ShareTaskService;
import milero.hd.R;
import milero.share.net.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class ShareTaskManagerTest {

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth, outHeight and outMimeType are filled without
        // loading any pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    /** Noise does not compress: far over the 512 KB a slow mobile network takes. */
    private static String noise(String name, int w, int h) throws Exception {
        String path = jpeg(name, w, h);
        Bitmap noise = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noise, and so the file size, the same on every run.
        noise.setPixels(new Random(1).ints(w * h).toArray(), 0, w, 0, 0, w, h);
        try (FileOutputStream out = new FileOutputStream(path)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return path;
    }

    @Test
    public void queueConvertsToJpegShrinksOverLimitAndSkipsTaskAlreadyThere() throws Exception {
        prepare();
        Application app = RuntimeEnvironment.getApplication();
        // An active, connected EDGE mobile connection is what sends the scaled copies under the
        // GPRS folder checked below.
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        String png = new File(MediaFiles.getRootDir(), "pic.png").getPath();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String big = noise("big.jpg", 1400, 1000);

        ShareHelper.checkShareTasks(new ArrayList<>(Arrays.asList(new ShareTask(png, "sina", "a", 1),
                new ShareTask(big, "sina", "b", 2))), app);
        // This task has the same path, network and text as queued task b and differs only in its
        // last argument, yet it is refused as the same task.
        ShareHelper.checkShareTasks(new ArrayList<>(Arrays.asList(new ShareTask(big, "sina", "b", 3))), app);
        assertEquals(app.getString(R.string.share_same_task), ShadowToast.getTextOfLatestToast());
        runService(app);

        // pic.png is queued under the same base name with a .jpg extension and JPEG content.
        assertEquals("image/jpeg", bounds(MediaFiles.getShareDir() + "pic.jpg").outMimeType);
        BitmapFactory.Options sent = bounds(MediaFiles.getShareDir() + "GPRS/big.jpg");
        // Each side is halved: 1400 by 1000 becomes 700 by 500.
        assertEquals(700, sent.outWidth);
        assertEquals(500, sent.outHeight);

        // A picture of the same name in another folder is scaled itself, not taken from the cache.
        new File(MediaFiles.getRootDir(), "other").mkdir();
        String other = noise("other/big.jpg", 1300, 1100);
        ShareHelper.checkShareTasks(new ArrayList<>(Arrays.asList(new ShareTask(other, "sina", "c", 4))), app);
        runService(app);
        // 1300 becomes 650, so the file was scaled from the new picture rather than the earlier
        // 700-wide result being reused.
        assertEquals(650, bounds(MediaFiles.getShareDir() + "GPRS/big.jpg").outWidth);
    }

    @Test
    public void secondStartOfTheServiceKeepsOneWorkerThatEndsWithIt() throws Exception {
        prepare();
        ServiceController<ShareTaskService> service = Robolectric.buildService(ShareTaskService.class).create().startCommand(0, 1);
        Thread worker = ShareTaskService.shareThread;
        // The worker is waiting for tasks before the second start, so that start meets a live
        // thread.
        waitFor(() -> worker.getState() == Thread.State.WAITING);
        service.startCommand(0, 2).destroy();
        worker.join(2000);
        // Destroying the service must end the waiting worker within the two-second join.
        assertFalse(worker.isAlive());
    }
}
