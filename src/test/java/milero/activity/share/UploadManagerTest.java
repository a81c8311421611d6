/*
 * Robolectric tests of the upload list screen. They reuse ShareActivityTest's static helpers, so
 * the same server, prefs and image apply. The first test queues uploads from the share screen
 * while the server holds no tokens. It then checks the failed rows, a retry once the tokens are
 * back, a delete, and clearing the list. The second test checks that a task added while the screen
 * is stopped shows up when the screen comes back.
 */
package milero.activity.share;

import static milero.activity.share.ShareActivityTest.logIn;
import static milero.activity.share.ShareActivityTest.notificationResult;
import static milero.activity.share.ShareActivityTest.prepare;
import static milero.activity.share.ShareActivityTest.runService;
import static milero.activity.share.ShareActivityTest.start;
import static milero.activity.share.ShareActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import milero.hd.R;
import milero.share.ShareTask;
import milero.share.ShareTaskManager;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    @Before
    public void setUp() throws Exception {
        // Resets the task manager singleton and rewrites the image, so each test starts with an
        // empty list.
        prepare();
    }

    @Test
    public void refusedUploadsAreListedFailedOneRetriedOneDeletedThenCleared() throws Exception {
        ShareActivity share = start();
        logIn(share, 0);
        logIn(share, 1);
        // The menu key: the host opens the options menu.
        share.onMenuOpened(0, null);
        // The upload entry of the popup menu opens the manager.
        shadowOf(share.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_upload).performClick();
        // Robolectric only records the started activity, so the test builds it from that intent.
        Intent open = shadowOf(share).getNextStartedActivity();
        UploadManager manager = Robolectric.buildActivity(UploadManager.class, open).setup().get();
        View none = manager.findViewById(R.id.upload_no_task_indicator);
        ListView list = manager.findViewById(R.id.upload_list);
        // No tasks yet: the empty indicator shows in place of the list.
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // The networks drop the tokens: the uploads are refused.
        Map<String, String> tokens = new HashMap<>(StandInServer.tokens);
        // A copy was taken first, so the same tokens can be put back for the retry.
        StandInServer.tokens.clear();
        share.findViewById(R.id.share_send_butn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        runService(share.getApplication());
        // Idling lets the manager screen take in the task changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Done: 2 Failed: 2", notificationResult(manager));
        assertEquals(R.drawable.noti_error, shadowOf((NotificationManager) manager.getSystemService("notification")).getNotification(1943).icon);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Child 0 is the first queued task: the image's file name and the first platform's site
        // name.
        View row = list.getChildAt(0);
        assertEquals("share.jpg", ((TextView) row.findViewById(R.id.task_image_name)).getText());
        assertEquals("Sina Weibo", ((TextView) row.findViewById(R.id.task_site_name)).getText());
        assertEquals(View.VISIBLE, row.findViewById(R.id.butn_retry).getVisibility());
        // Window focus is reported by hand before the test waits for the row's thumbnail to load.
        manager.onWindowFocusChanged(true);
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.task_thumb)).getDrawable().getIntrinsicWidth() == 80);

        // The tokens are restored before the retry, so the server now accepts the upload.
        StandInServer.tokens.putAll(tokens);
        int photos = StandInServer.photos.size();
        // A retry queues the task again, so the service has to run once more.
        list.getChildAt(0).findViewById(R.id.butn_retry).performClick();
        runService(share.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(photos + 1, StandInServer.photos.size());
        // A row that succeeded has no retry button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.butn_retry).getVisibility());

        // Deleting the second row leaves one.
        list.getChildAt(1).findViewById(R.id.butn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        // Clearing empties the list and brings the empty indicator back.
        manager.findViewById(R.id.upload_clear_list_butn).performClick();
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void taskAddedWhileAwayIsListedOnReturn() throws Exception {
        // Starts with no tasks, so the list is hidden.
        ActivityController<UploadManager> screen = Robolectric.buildActivity(UploadManager.class).setup();
        ListView list = screen.get().findViewById(R.id.upload_list);
        assertEquals(View.GONE, list.getVisibility());
        screen.pause().stop();
        // The task is added straight to the manager while the screen is stopped, so no
        // task-changed event is needed for it to appear.
        ShareTaskManager.getInstance(screen.get()).addTaskIfAbsent(new ShareTask(ShareActivityTest.image, "sina", "a", 1));
        // The screen has to pick up the new task when it restarts and resumes.
        screen.restart().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.upload_no_task_indicator).getVisibility());
    }
}
