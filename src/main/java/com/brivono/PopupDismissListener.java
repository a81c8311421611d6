/*
 * On any dismissal, the locator's updates resume with a zero argument, reversing the stop that
 * onClick makes when it opens the popup.
 */
package com.brivono;

import android.location.LocationProvider;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

	final GeoView view;
	
	PopupDismissListener(GeoView view) {
		this.view = view;
	}

	@Override
	public void onDismiss() {
        view.mGeolocation.requestUpdates(LocationProvider.AVAILABLE, 0L, 0);
    }
}
