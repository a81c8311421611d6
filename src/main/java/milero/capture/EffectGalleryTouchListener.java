/*
 * Swallows drag events on the effect grid so it does not act on them, while other actions such as
 * down and up still pass through for item clicks.
 */
package milero.capture;

import android.view.MotionEvent;
import android.view.View;

class EffectGalleryTouchListener implements View.OnTouchListener {
	final EffectChooseLayout layout;
	EffectGalleryTouchListener(EffectChooseLayout layout) {
		this.layout = layout;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return false;
	}
}
