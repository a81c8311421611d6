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
			
			view.mLocationResult = 1; /*RESULT_OK == 1*/
			
			// Rebuilds the list with starred names first, then found names not already present.
			view.mAddressNames.clear();
			view.mAddresses.clear();
			view.mAddressNames.addAll(view.mStarredNames);
			view.mAddresses.putAll(view.mStarredAddresses);
			
			for (String key : (ArrayList<String>) view.mGeolocation.getAddressNames()) {
				if (view.mAddresses.put(key, (Address) view.mGeolocation.getAddress(key)) == null)
					view.mAddressNames.add(key);
			}
			
			// If locating is on, the flicker stops and the text update is posted. Otherwise
			// locating is stopped and the starred addresses are saved.
			if (view.mLocationState == 1) {/*LOCATION_ON == 1*/
				
				view.mHandler.removeMessages(1);/*ACTION_LOCATION == 1*/
				view.mHandler.post(new AddressUpdateRunnable(this));		
			} else {				
				view.stopLocate();
			}			
		} else {/*Geolocation fail or can't find location*/
			
			view.mLocationResult = 0; /*RESULT_BAD == 0*/
			view.mHandler.post(new NoLocationRunnable(this));
		}
	}
}
