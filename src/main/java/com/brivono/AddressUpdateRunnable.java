package com.brivono;

import android.view.View;

import milero.hd.R;

/**
 * Shows the first place found as the current one, with the button lit as when it is picked.
 */
class AddressUpdateRunnable implements Runnable {

	final GeoCallback callback;
	
	AddressUpdateRunnable(GeoCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		
		GeoView view = callback.view;
		view.mCurrentAddressName = (String) view.mAddressNames.get(0);
		view.mAddressNameTV.setText(view.mCurrentAddressName);
		view.setVisibilityWithAnimation(view.mAddressNameTV, View.VISIBLE);
		view.mLocationButn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_location_pressed, 0, 0, 0);
		view.mFlickerState = 1; /*FLICKER_ON == 1*/
	}
}
