/*
 * A posted task that resets the GeoView, reached through its GeoCallback, when the search finds no
 * place.
 */
package com.brivono;

import android.view.View;

import milero.hd.R;

/**
 * Stops the flicker and says on the line that no place was found.
 */
class NoLocationRunnable implements Runnable {

	final GeoCallback callback;
	
	NoLocationRunnable(GeoCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		
		GeoView view = callback.view;
		// Queued ACTION_LOCATION messages are dropped before the state becomes FLICKER_OFF, so
		// none that was pending runs after this reset.
		view.mHandler.removeMessages(GeoView.ACTION_LOCATION);
		view.mLocationButn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_location_normal, 0, 0, 0);
		view.mFlickerState = GeoView.FLICKER_OFF;
		view.mAddressNameTV.setText(R.string.share_location_not_found);
		view.setVisibilityWithAnimation(view.mAddressNameTV, View.VISIBLE);
	}
}
