/*
 * The wheel is a FrameLayout rotated by currentAngle, and each label is rotated back so its text
 * stays upright. The touch listener sits on the page root and turns the wheel by the change in the
 * pointer's angle. On release HomePageHandler receives 1004, and after a drag also 1003 300 ms
 * later; offset keeps the direction of the last step for computeTarget. A tap opens an entry only
 * while snapped is true.
 */
package milero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import milero.hd.R;
import milero.layout.ScreenLayout;

/**
 * The home page: a wheel of the app's screens. Dragging turns it, on release it coasts and snaps
 * so that an entry stands under the marker at the top, and a tap opens that entry.
 */
public class HomePageActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Index i pairs with ENTRY_NAMES[i], so the two arrays must stay the same length.
	 */
	private static final Class<?>[] ENTRY_SCREENS = { CaptureActivity.class, BrowserActivity.class,
			LoadPictureActivity.class, FeedbackActivity.class, PopularizeActivity.class };
	private static final int[] ENTRY_NAMES = { R.string.home_capture, R.string.home_browser,
			R.string.home_puzzle, R.string.home_feedback, R.string.home_more };
	/**
	 * 72 degrees for five entries; the division is integer division, so the count must divide 360
	 * for the angles to close the circle.
	 */
	private static final int ENTRY_ANGLE = 360 / ENTRY_SCREENS.length;

	Handler handler;
	ScreenLayout config;
	/**
	 * currentAngle stays within 0 to 359; offset is the last drag step clamped to plus or minus
	 * 30, and its sign gives the direction of turn.
	 */
	int currentAngle, targetAngle, offset;
	/**
	 * -1 while no finger is down.
	 */
	int activePointerId = -1;
	/**
	 * snapped means the wheel rests on an entry; dragging means the current touch has turned it.
	 */
	boolean snapped = true, dragging;
	private ScrollState scrollState;
	private FrameLayout wheel;
	private TextView[] labels = new TextView[ENTRY_SCREENS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		config = ScreenLayout.forScreen(dm.widthPixels, dm.heightPixels);
		handler = new HomePageHandler(this, Looper.getMainLooper());
		scrollState = new ScrollState(this);
		wheel = (FrameLayout) findViewById(R.id.home_wheel);
		// The wheel is a square twice iconWidth across, and the labels sit at 0.7 of that radius
		// from its centre.
		int radius = config.iconWidth;
		wheel.setLayoutParams(new FrameLayout.LayoutParams(2 * radius, 2 * radius, Gravity.CENTER));
		for (int i = 0; i < labels.length; i++) {
			labels[i] = new TextView(this);
			labels[i].setText(ENTRY_NAMES[i]);
			labels[i].setGravity(Gravity.CENTER);
			labels[i].setTextColor(0xff000000);
			labels[i].setBackgroundResource(R.drawable.home_entry);
			wheel.addView(labels[i], new FrameLayout.LayoutParams(config.thumbWidth, config.buttonHeight,
					Gravity.CENTER));
			// Entry i sits i*ENTRY_ANGLE clockwise from the top. sin gives x and -cos gives y
			// because screen y grows downward; entry 1, at 72 degrees, lands right of the centre
			// and slightly above it.
			double a = Math.toRadians(i * ENTRY_ANGLE);
			labels[i].setTranslationX((float) (Math.sin(a) * radius * 0.7));
			labels[i].setTranslationY((float) (-Math.cos(a) * radius * 0.7));
		}
		// The touches are read on the page, which does not turn with the wheel.
		findViewById(R.id.home_root).setOnTouchListener(this);
		// Applies the starting angle of 0 and marks the entry at the top as selected.
		rotateTo(currentAngle);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	void rotateTo(int angle) {
		wheel.setRotation(angle);
		for (int i = 0; i < labels.length; i++) {
			// The opposite rotation keeps each label's text upright while the wheel turns.
			labels[i].setRotation(-angle);
			labels[i].setSelected(i == selectedEntry());
		}
	}

	/**
	 * The next entry angle beyond angle in the direction that offset turns the wheel.
	 */
	int computeTarget(int angle, int offset) {
		// Example: at 100 degrees a positive offset gives 144 and a negative one gives 72. At 0 a
		// negative offset gives -72, which the +360 wraps to 288. An offset of 0 takes the
		// negative branch.
		int entry = offset > 0 ? angle / ENTRY_ANGLE + 1 : (angle + ENTRY_ANGLE - 1) / ENTRY_ANGLE - 1;
		return (entry * ENTRY_ANGLE + 360) % 360;
	}

	/**
	 * The entry standing under the marker at the top.
	 */
	int selectedEntry() {
		// Example: a currentAngle of 72 gives 288 / 72 = 4, the last entry, since turning
		// clockwise brings the previous entry to the top; 0 gives entry 0.
		return (360 - currentAngle) % 360 / ENTRY_ANGLE % ENTRY_SCREENS.length;
	}

	private double pointerAngle(View v, float x, float y) {
		// atan2 of the x offset and the upward y offset gives degrees clockwise from straight up
		// around the centre of the touched view: right is 90 and below is 180 or -180.
		return Math.toDegrees(Math.atan2(x - v.getWidth() / 2f, v.getHeight() / 2f - y));
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Only the first pointer is read, so other fingers do not turn the wheel.
		float x = ev.getX(0), y = ev.getY(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels every pending handler message before the gesture is read.
			handler.removeCallbacksAndMessages(null);
			activePointerId = ev.getPointerId(0);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The wheel turns by the change of the pointer's angle around its centre.
			int delta = (int) Math.round(pointerAngle(v, x, y) - pointerAngle(v, scrollState.dragX,
					scrollState.dragY));
			// Wraps the difference into -180 to 179 so that crossing atan2's 180 line does not
			// count as almost a full turn. Example: moving from 170 to -170 gives -340, which
			// becomes 20.
			delta = (delta + 540) % 360 - 180;
			if (delta != 0) {
				dragging = true;
				snapped = false;
				// offset is clamped to plus or minus 30, while currentAngle still takes the full
				// delta.
				offset = Math.max(-30, Math.min(30, delta));
				// Adding 360 keeps the sum non-negative before the %, since delta can be as low as
				// -180.
				currentAngle = (currentAngle + delta + 360) % 360;
				rotateTo(currentAngle);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = -1;
			if (dragging) {
				handler.sendEmptyMessage(1004);
				handler.sendEmptyMessageDelayed(1003, 300L);
			} else if (snapped) {
				// Only a tap on a wheel at rest opens a screen, the one chosen by selectedEntry.
				startActivity(new Intent(this, ENTRY_SCREENS[selectedEntry()]));
			} else {
				// A tap that stopped the coasting wheel lets it go on to snap to an entry.
				handler.sendEmptyMessage(1004);
			}
			break;
		default:
			break;
		}
		// The position is stored after every event, DOWN included, so the first MOVE measures from
		// where the finger landed.
		scrollState.dragX = (int) x;
		scrollState.dragY = (int) y;
		// Consuming every event keeps the page receiving the whole gesture.
		return true;
	}
}
