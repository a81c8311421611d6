/*
 * Robolectric tests of the share screen that drive it as a user would: logging in through the
 * authorize dialog, composing text, tapping Send, confirming, and letting the upload service run
 * against a local StandInServer. The static helpers are shared with UploadManagerTest and keep
 * state in the static server and image fields. prepare must run before start: it clears the task
 * manager singleton, points the prefs at the server, and writes the JPEG that start hands to the
 * activity. runService then plays the system's part by running the service that Send asked for.
 */
package milero.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.util.MediaFiles;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import milero.activity.Touch;
import milero.hd.R;
import milero.share.ShareTaskManager;
import milero.share.net.SharePlatform;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Base URL, set on the first prepare call while the field is null and reused afterwards, so
     * the server is started only once while the field holds it.
     */
    static String server;
    /**
     * Path that start passes as image_path. prepare rewrites it each time, and a test may replace
     * it before calling start.
     */
    static String image;

    /**
     * Polls every 50 ms, idling the main looper between checks so that posted callbacks and
     * results from other threads run. It fails after 200 tries, which is about ten seconds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A JPEG of the given size in the app's folder, as the camera leaves it. */
    public static String jpeg(String name, int w, int h) throws Exception {
        File file = new File(MediaFiles.getRootDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The blank bitmap is saved at quality 90; callers depend only on its size, such as
            // 64x48 for the default image or 180x180 for the preview test.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The system's part: runs the service the app started until the app stops it. */
    public static void runService(Application app) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found, because captured
        // locals must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedService consumes each recorded start, so the first non-null result is the
        // one waited for.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // The service is built from the app's own intent, and onStartCommand is called here with
        // flags 0 and start id 1.
        ServiceController<ShareTaskService> service = Robolectric.buildService(ShareTaskService.class, started[0])
                .create().startCommand(0, 1);
        // Waits until the app records a stop request; destroy then runs onDestroy, so the next
        // call gets a fresh service.
        waitFor(() -> shadowOf(app).getNextStoppedService() != null);
        service.destroy();
    }

    /** The result line of the upload notification, as the status bar shows it. */
    public static CharSequence notificationResult(Context context) {
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService("notification"));
        // Inflates the notification's RemoteViews to read the text as the status bar would; 1943
        // is the id the tests read the upload notification under.
        View view = notifications.getNotification(1943).contentView.apply(context, null);
        return ((TextView) view.findViewById(R.id.noti_share_result)).getText();
    }

    @Before
    public void setUp() throws Exception {
        // Kept in a static method so UploadManagerTest can run the same setup.
        prepare();
    }

    public static void prepare() throws Exception {
        // A new process: no upload queue or service yet.
        Field manager = ShareTaskManager.class.getDeclaredField("instance");
        // Nulling the static instance by reflection drops a manager kept from an earlier test,
        // together with its queued tasks.
        manager.setAccessible(true);
        manager.set(null, null);
        ShareTaskService.running = false;
        if (server == null)
            server = "http://127.0.0.1:" + StandInServer.start(new File("stubs/server/places.txt"));
        SharedPrefsUtil.putString("sns_server", server);
        // With confirmation on, Send opens a dialog; the tests press its positive button.
        SharedPrefsUtil.putBoolean("share_confirm", true);
        image = jpeg("share.jpg", 64, 48);
    }

    public static ShareActivity start() {
        // The activity gets the image the same way the camera hands it over, as an image_path
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("image_path", image);
        // setup runs create, start, resume and makes the activity visible, so its views are laid
        // out.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Logs in to the platform of a row as a user would: the login button, the authorize page, the callback. */
    public static void logIn(ShareActivity activity, int row) throws Exception {
        // The row is picked by position: row 0 is the platform whose follow is checked below, and
        // row 2 is one with no account to follow.
        ListView list = activity.findViewById(R.id.share_snslist);
        // Scrolling the row into view and idling lays it out, so findViewWithTag can find it by
        // its position tag.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewWithTag(row).findViewById(R.id.snslist_logon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.oauth_webview);
        // The dialog's WebView loads the authorize address asynchronously.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The browser's part: the authorize page leads on to the callback address.
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream()).useDelimiter("\\A").next();
        // Keeps what follows url= up to the next quote: a page holding url=X" gives X. (?s) lets
        // .* run across newlines.
        String callback = page.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
        // The test reports the callback as a page start itself, as a browser would, so the client
        // can finish the login.
        shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
        // The dialog closes once the login has gone through.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void logInFollowsThenLogOutAsksFirst() throws Exception {
        ShareActivity activity = start();
        // Takes a count first, so only follows made in this test are checked.
        int follows = StandInServer.follows.size();
        // Qzone has no account to follow; sina has, and its box is ticked.
        logIn(activity, 2);
        logIn(activity, 0);
        ListView list = activity.findViewById(R.id.share_snslist);
        // After logIn scrolled to row 0, child 0 of the list is that row.
        Button logon = list.getChildAt(0).findViewById(R.id.snslist_logon);
        assertEquals(activity.getString(R.string.share_logout), logon.getText());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.snslist_checkBox)).isChecked());
        // The follow arrives asynchronously; the test waits for exactly one new entry.
        waitFor(() -> StandInServer.follows.size() == follows + 1);
        // Each follow entry starts with the platform name and a space.
        assertTrue(StandInServer.follows.get(follows).startsWith("sina "));

        // When the user is logged in, the same button logs out, but only after a confirm dialog.
        logon.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.share_login), logon.getText());
        assertFalse(SharePlatform.getByName(activity, "sina").isLoggedIn());
    }

    @Test
    public void sendQueuesOneTaskPerPlatformAndUploadsInTheService() throws Exception {
        // The @ and # buttons insert these saved values.
        SharedPrefsUtil.putString("last_at_text", "bob");
        SharedPrefsUtil.putString("last_topic", "cat");
        ShareActivity activity = start();
        logIn(activity, 0);
        logIn(activity, 1);
        EditText text = activity.findViewById(R.id.share_img_desc);
        text.setText("hi");
        activity.findViewById(R.id.share_at_friends_butn).performClick();
        activity.findViewById(R.id.share_topic_butn).performClick();
        // Checks the exact spacing, two spaces included, that the buttons put between the inserted
        // parts.
        assertEquals("hi @bob   #cat #", text.getText().toString());
        // Takes a count first, so this test's uploads are counted from here.
        int photos = StandInServer.photos.size();

        // Every header button stands within the screen; Send is tapped where it shows.
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view's width stands for the screen width.
        View screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        for (int id : new int[] { R.id.share_back_butn, R.id.share_capture_butn, R.id.share_more_butn,
                R.id.share_goto_task, R.id.share_send_butn }) {
            activity.findViewById(id).getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + activity.findViewById(id).getWidth() <= screen.getWidth());
        }
        // A real tap: if another view covered Send at its centre, that view would take the event
        // instead.
        Touch.tap(activity.findViewById(R.id.share_send_butn));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // Runs the upload service until the app stops it, so all uploads are finished before the
        // checks.
        runService(activity.getApplication());
        // One upload per logged-in platform gives two photos.
        assertEquals(photos + 2, StandInServer.photos.size());
        assertTrue(StandInServer.photos.get(photos).text.startsWith("hi @bob   #cat #"));
        assertEquals("Done: 2 Failed: 0", notificationResult(activity));
        assertEquals(R.drawable.noti_ok, shadowOf((NotificationManager) activity.getSystemService("notification")).getNotification(1943).icon);
        // The service also broadcasts task_state_changed as tasks change.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "task_state_changed".equals(i.getAction())));
    }

    @Test
    public void weChatSendWithoutPhotoOnlyWarnsAndKeepsTheLastTopic() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the package as installed before the activity starts, so the activity sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        SharedPrefsUtil.putString("last_topic", "cat");
        // No intent, so there is no image.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.share_snslist);
        // Row 11 is scrolled into view before its checkbox is tapped.
        list.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        Touch.tap(list.findViewWithTag(11).findViewById(R.id.snslist_checkBox));
        // A topic with no closing '#', then two '#' in a row.
        for (String text : new String[] { "#dog", "a ##b" }) {
            ((EditText) activity.findViewById(R.id.share_img_desc)).setText(text);
            Touch.tap(activity.findViewById(R.id.share_send_butn));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.share_warning_no_image), ShadowToast.getTextOfLatestToast());
            // Sending without a photo never reaches the confirm dialog, although confirmation is
            // on.
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        // Neither a topic with no closing # nor an empty one between ## replaces the saved topic.
        assertEquals("cat", SharedPrefsUtil.getString("last_topic", ""));
    }

    @Test
    public void photoAlreadyOfThePreviewSizeIsShown() throws Exception {
        // Replaces the default image before start, so this square file is the one shown.
        image = jpeg("square.jpg", 180, 180);
        ImageView photo = start().findViewById(R.id.share_photo);
        // The shown bitmap must still be usable, not recycled.
        assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void textOnlySendIntentFillsTextAndAsksForPhoto() {
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "look")
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        assertEquals("look", ((EditText) activity.findViewById(R.id.share_img_desc)).getText().toString());
        // The More button also needs a photo, so it only warns.
        activity.findViewById(R.id.share_more_butn).performClick();
        assertEquals(activity.getString(R.string.share_warning_no_image), ShadowToast.getTextOfLatestToast());
    }
}
