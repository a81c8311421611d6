/*
 * Click listener that makes the clicked view unclickable, then asks the layout manager singleton
 * to show the frame it was built with.
 */
package milero.capture;

import android.view.View;

class FrameClickListener implements View.OnClickListener {
	final OnScreenFrame frame;

	FrameClickListener(OnScreenFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public void onClick(View v) {
		v.setClickable(false);
		OnScreenLayoutManager.getInstance().showLayout(frame);
	}
}
