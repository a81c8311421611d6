/*
 * Takes the locator's result and rebuilds GeoView's address list and map from it, then either
 * posts further work to the view's handler or stops locating. An empty result sets RESULT_BAD
 * instead and posts a separate runnable.
 */
package com.brivono;

import java.util.ArrayList;

class GeoCallback implements LocationCallback {

	final GeoView view;
	
	GeoCallback(GeoView view) {
		this.view = view;
	}
	
	@Override
	public void onLocationResult() {
		
		if (view.mGeolocation.getAddressNames().size() != 0) {/*Geolocation successful and the data available*/
			
			view.mLocationResult = GeoView.RESULT_OK;
			
			// Starred entries go in first so they head the list. A located name equal to a starred
			// one replaces the map entry, but put returns the old value, so the name is not listed
			// twice.
			view.mAddressNames.clear();
			view.mAddresses.clear();
			view.mAddressNames.addAll(view.mStarredNames);
			view.mAddresses.putAll(view.mStarredAddresses);
			
			for (String key : (ArrayList<String>) view.mGeolocation.getAddressNames()) {
				if (view.mAddresses.put(key, (Address) view.mGeolocation.getAddress(key)) == null)
					view.mAddressNames.add(key);
			}
			
			if (view.mLocationState == GeoView.LOCATION_ON) {
				
				// Clears pending ACTION_LOCATION flicker messages before posting the update.
				view.mHandler.removeMessages(GeoView.ACTION_LOCATION);
				view.mHandler.post(new AddressUpdateRunnable(this));		
			} else {				
				view.stopLocate();
			}			
		} else {/*Geolocation fail or can't find location*/
			
			view.mLocationResult = GeoView.RESULT_BAD;
			view.mHandler.post(new NoLocationRunnable(this));
		}
	}
}
