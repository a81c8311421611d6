/*
 * Handler that, for any message whatever its code, asks the layout manager singleton to show its
 * bound frame.
 */
package milero.capture;

import android.os.Handler;
import android.os.Message;

class FrameHandler extends Handler {

	final OnScreenFrame frame;
	
	FrameHandler(OnScreenFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public void handleMessage(Message msg) {
		OnScreenLayoutManager.getInstance().showLayout(frame);
	}
}
