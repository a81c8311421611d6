/*
 * Turns single taps into toggleCapture calls on the current ModelLayout, using a GestureDetector
 * it builds with itself as the callback. Every other gesture is left unconsumed, and a tap returns
 * false while no frame is set.
 */
package milero.capture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapGestureHandler implements GestureDetector.OnGestureListener {
	private GestureDetector mGestureDetector ;
	private ModelLayout mFrame;
	
	public TapGestureHandler() {
		mGestureDetector = new GestureDetector(this);
	}
	
	/**
	 * Sets the listener.
	 * 
	 * @param frame the new listener
	 */
	public void setListener(ModelLayout frame) {
		if (mFrame != frame) {
			mFrame = frame;
		}
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap is consumed only when a frame is set.
		if (mFrame != null) {
			mFrame.toggleCapture();
			return true;
		}
		return false;
	}

	


}
