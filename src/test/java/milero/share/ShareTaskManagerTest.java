package milero.share;

import static milero.activity.share.ShareActivityTest.jpeg;
import static milero.activity.share.ShareActivityTest.prepare;
import static milero.activity.share.ShareActivityTest.runService;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import milero.hd.R;
import milero.share.net.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class ShareTaskManagerTest {

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    @Test
    public void queueConvertsToJpegShrinksOverLimitAndSkipsTaskAlreadyThere() throws Exception {
        prepare();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        String png = new File(MediaFiles.getRootDir(), "pic.png").getPath();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Noise does not compress: far over the 512 KB a slow mobile network takes.
        String big = jpeg("big.jpg", 1400, 1000);
        Bitmap noise = Bitmap.createBitmap(1400, 1000, Bitmap.Config.ARGB_8888);
        int[] pixels = new Random(1).ints(1400 * 1000).toArray();
        noise.setPixels(pixels, 0, 1400, 0, 0, 1400, 1000);
        try (FileOutputStream out = new FileOutputStream(big)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        ShareHelper.checkShareTasks(new ArrayList<>(Arrays.asList(new ShareTask(png, "sina", "a", 1),
                new ShareTask(big, "sina", "b", 2))), app);
        ShareHelper.checkShareTasks(new ArrayList<>(Arrays.asList(new ShareTask(big, "sina", "b", 3))), app);
        assertEquals(app.getString(R.string.share_same_task), ShadowToast.getTextOfLatestToast());
        runService(app);

        assertEquals("image/jpeg", bounds(MediaFiles.getShareDir() + "pic.jpg").outMimeType);
        BitmapFactory.Options sent = bounds(MediaFiles.getShareDir() + "GPRS/big.jpg");
        assertEquals(700, sent.outWidth);
        assertEquals(500, sent.outHeight);
    }
}
