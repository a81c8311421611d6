/*
 * Dismisses GeoView's popup when the back key reaches its root view while the popup is showing.
 * Both paths return false, so the key event is never consumed here.
 */
package com.brivono;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {

	final GeoView view;
	
	PopupKeyListener(GeoView view) {
		this.view = view;
	}
	
	/**
     * Listen to key event
     */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
        if (keyCode == KeyEvent.KEYCODE_BACK 
        		&& view.mPopup.isShowing()) {
            
        	view.mPopup.dismiss();
        	
            return false;
        }
        return false;
	}

}
