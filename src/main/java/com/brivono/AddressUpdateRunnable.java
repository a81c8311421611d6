/*
 * A posted task that reaches the GeoView through its GeoCallback and updates the address line and
 * the location button in one pass.
 */
package com.brivono;

import android.view.View;

import milero.hd.R;

/**
 * Shows the current place, with the button lit as when it is picked: the pick while it is still
 * among the places found, else the first place found.
 */
class AddressUpdateRunnable implements Runnable {

	final GeoCallback callback;
	
	AddressUpdateRunnable(GeoCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		
		GeoView view = callback.view;
		// A name missing from the found list falls back to the first entry, so the list must hold
		// at least one name whenever this runs.
		if (!view.mAddressNames.contains(view.mCurrentAddressName))
			view.mCurrentAddressName = (String) view.mAddressNames.get(0);
		view.mAddressNameTV.setText(view.mCurrentAddressName);
		view.setVisibilityWithAnimation(view.mAddressNameTV, View.VISIBLE);
		view.mLocationButn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_location_pressed, 0, 0, 0);
		view.mFlickerState = GeoView.FLICKER_ON;
	}
}
