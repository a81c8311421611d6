/*
 * Routes GestureDetector callbacks for CropOverlayView: a confirmed single tap calls the view's
 * click listener, if one is set, passing the view itself.
 */
package com.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OverlayTapListener extends GestureDetector.SimpleOnGestureListener {
	
	final CropOverlayView owner;
	
	OverlayTapListener(CropOverlayView owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// CropOverlayView keeps the listener in its own field instead of handing it to View, so
		// taps reach it only through this call.
		if(owner.clickListener != null) owner.clickListener.onClick(owner);
		return true;
	}

}
