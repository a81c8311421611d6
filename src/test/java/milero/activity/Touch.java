/*
 * Builds synthetic MotionEvents from flat x, y lists and dispatches them to a view, so tests drive
 * touch handling through normal dispatch. tap finds the visible centre of a view and sends a down
 * and then an up to the root view there.
 */
package milero.activity;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Touches as the screen delivers them: one pointer per (x, y) pair, at the current time. */
public class Touch {

    /**
     * Pointer i gets id i and the pair at 2i and 2i+1, so xy = 1, 2, 3, 4 makes two pointers at
     * (1, 2) and (3, 4); an odd trailing value is dropped by the division.
     */
    public static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Both down time and event time are now; meta state, buttons, device, edges, source and
        // flags are 0, and precision is 1.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A tap on the screen at the middle of the part of the view that shows there. */
    public static void tap(View view) {
        View screen = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Clips the view's span to the screen: a view at x = -20 with width 100 on a 60-wide
        // screen spans 0..60, so x is 30.
        float x = (Math.max(at[0], 0) + Math.min(at[0] + view.getWidth(), screen.getWidth())) / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(x > 0 && x < screen.getWidth());
        // Sent to the root view, not the target, so whatever is drawn on top at that point
        // receives the tap.
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_UP, x, y);
    }
}
