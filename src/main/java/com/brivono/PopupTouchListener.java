/*
 * Any touch that reaches the popup's content view dismisses the popup if it is showing; returning
 * false leaves the event unconsumed.
 */
package com.brivono;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

	final GeoView view;
	
	PopupTouchListener(GeoView view) {
		this.view = view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
        if (view.mPopup.isShowing()) {
        	view.mPopup.dismiss();
        }

        return false;
	}
}
