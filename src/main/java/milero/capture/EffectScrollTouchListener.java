/*
 * Tracks touch scrolling on the strip container. Each move updates the visible range, and lifting
 * the finger starts the message 2 poll that follows any remaining fling.
 */
package milero.capture;

import android.view.MotionEvent;
import android.view.View;

class EffectScrollTouchListener implements View.OnTouchListener {
	final EffectChooseLayout layout;
	EffectScrollTouchListener(EffectChooseLayout layout) {
		this.layout = layout;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The check avoids queuing a second polling chain when one is already running.
			if (!layout.scrollHandler.hasMessages(2)) {
				layout.scrollHandler.sendEmptyMessageDelayed(2, 50);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			layout.updateVisibleRange();
			break;
		}
		// Returning false leaves the event to the container, so it still scrolls.
		return false;
	}
}
