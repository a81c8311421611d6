/*
 * Points the app's network settings at a local StandInServer, then loops over the screens. Each
 * activity is built through setup(), its pending main-looper work is run, and its window is drawn
 * to a PNG. The first activity it started becomes the next one, until an activity starts none.
 */
package milero.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.util.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start: does the launcher's part. It starts LaunchActivity as the launcher does, follows each
 * activity that is started from there, and saves a picture of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The social networks and the places search are answered by the stand-in server.
        String server = "http://127.0.0.1:" + StandInServer.start(new File("stubs/server/places.txt"));
        SharedPrefsUtil.putString("sns_server", server);
        SharedPrefsUtil.putString("places_server", server + "/place/search/json");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("milero.hd", LaunchActivity.class.getName());
        Activity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        File dir = new File("target/screens");
        dir.mkdirs();
        // n numbers the screens from 1, so the first file is 1-LaunchActivity.png. Only the first
        // activity each screen starts is followed.
        for (int n = 1; activity != null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            save(activity.getWindow().getDecorView(), new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Class.forName needs each started intent to name its component explicitly.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    static void save(View view, File file) throws Exception {
        // The bitmap takes the decor view's laid-out size; a view with a width or height of 0
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
