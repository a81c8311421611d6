/*
 * Checks the path from the launch screen to the home page's entry wheel, and how ActivityStack
 * exits. In the first test a drag spins the wheel. A tap while the wheel coasts stops it without
 * opening anything, and the wheel settles on one of five entries 72 degrees apart; a later tap
 * opens that entry's screen. In the second test exiting to home finishes the given screen but
 * leaves the home page running, while the menu's exit finishes every screen and empties the stack.
 * Animations and posted work run only when the tests idle the main looper.
 */
package milero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static milero.activity.Touch.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import milero.hd.LaunchActivity;
import milero.hd.R;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void startReachesHomePageAndDragOrTapWhileCoastingSnapsWheelToAnEntry() {
        // setup() runs create, start and resume, so by the time get() returns LaunchActivity has
        // already started its next screen and called finish.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // Building with the recorded intent gives the home page the same extras LaunchActivity
        // sent.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        View root = home.findViewById(R.id.home_root);
        // The drag below is measured around this centre, so every touch is given as an offset from
        // cx and cy.
        float cx = root.getWidth() / 2f, cy = root.getHeight() / 2f;
        // A drag of about 30 degrees clockwise around the centre, then release.
        touch(root, MotionEvent.ACTION_DOWN, cx, cy - 100);
        // Relative to the centre the finger goes from (0, -100) to (50, -87): the radius stays
        // about 100 and the angle moves by about 30 degrees, since sin 30 = 0.5 and cos 30 ≈ 0.87.
        touch(root, MotionEvent.ACTION_MOVE, cx + 50, cy - 87);
        touch(root, MotionEvent.ACTION_UP, cx + 50, cy - 87);
        assertNotEquals(0, home.currentAngle);
        // A tap while the wheel still coasts stops it; it then goes on to snap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(!home.snapped);
        touch(root, MotionEvent.ACTION_DOWN, cx, cy);
        touch(root, MotionEvent.ACTION_UP, cx, cy);
        // A tap during coasting must start no activity; the same tap opens an entry once the wheel
        // has snapped.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // Ten seconds of looper time lets the coasting and the snap run to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(home.snapped);
        // 72 is 360 split among the five screens listed below, so a snapped angle is a whole
        // number of entries.
        assertEquals(0, home.currentAngle % 72);
        // A tap opens the entry under the marker.
        int entry = home.selectedEntry();
        touch(root, MotionEvent.ACTION_DOWN, cx, cy);
        touch(root, MotionEvent.ACTION_UP, cx, cy);
        // The array is indexed by selectedEntry, so its order must match the wheel's entry
        // numbering.
        Class<?>[] screens = { CaptureActivity.class, BrowserActivity.class, LoadPictureActivity.class,
                FeedbackActivity.class, PopularizeActivity.class };
        assertEquals(screens[entry].getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuExitFinishesRegisteredActivitiesAndExitToHomeKeepsHome() {
        // The home page is built first and kept in a controller, so its finishing state can be
        // read after the other screens exit.
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // exitToHome is given the About screen; it finishes that screen but not the home page
        // built above.
        ActivityStack.exitToHome(about.get());
        assertTrue(about.get().isFinishing());
        assertTrue(!home.get().isFinishing());

        // Exit from the options menu of a screen.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        View decor = browser.getWindow().getDecorView();
        // A full key-down and key-up pair is dispatched, as a real press of the menu key sends.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Robolectric's application shadow records the latest PopupWindow shown; that is the
        // options menu opened by the key press.
        shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_exit).performClick();
        assertTrue(home.get().isFinishing());
        assertTrue(browser.isFinishing());
        // The stack ends empty, so the home page built at the start was among the screens the
        // menu's exit finished.
        assertEquals(0, ActivityStack.size());
    }
}
