/*
 * requestUpdates registers this listener with every enabled provider, and onLocationChanged keeps
 * only fixes that PlaceFinder.isBetterLocation prefers. Each kept fix starts a SearchPlacesThread,
 * which builds a fresh name list and a name-to-Address map and then posts them to the Handler. The
 * Handler swaps both fields and notifies the callback. The pair is replaced whole on the Handler's
 * thread, so getAddressNames and getAddress on that thread never see a half-built result. stop
 * unregisters from all providers at once.
 */
package com.brivono;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Listens to the enabled location providers and keeps the best fix. Each better fix starts a
 * search of the places near it off the UI thread; the callback hears of the result on the UI
 * thread.
 */
public class GeoLocator implements LocationListener {

	private LocationManager mLocationManager;
	private LocationCallback mCallback;
	private Location mBestLocation;
	/**
	 * Created with the object, so it is bound to the looper of the thread that constructs this
	 * GeoLocator, and search results are applied there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Each search result replaces this list and never changes it in place; names keep
	 * PlaceFinder's order and appear once each.
	 */
	private ArrayList mAddressNames = new ArrayList(); /*ArrayList<String>*/
	private HashMap mAddresses = new HashMap(); /*HashMap<String, Address>*/
	
	public GeoLocator(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void setCallback(LocationCallback callback) {
		mCallback = callback;
	}
	
	/**
	 * status is the provider status wanted (LocationProvider.AVAILABLE from every caller).
	 */
	public void requestUpdates(int status, long minTime, int minDistance) {
		
		// getProviders(true) lists only the enabled providers, so a provider enabled later is not
		// registered until requestUpdates runs again.
		for (String provider : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(provider, minTime, minDistance, this);
		}
	}
	
	public void stop() {
		mLocationManager.removeUpdates(this);
	}
	
	/**
	 * Names of the places found near the last fix searched, nearest first.
	 */
	public ArrayList getAddressNames() {
		return mAddressNames;
	}
	
	/**
	 * Returns null for a name that is not in the last stored result.
	 */
	public Address getAddress(String name) {
		return (Address) mAddresses.get(name);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
		// A fix more than two minutes newer replaces the best one.
		if (PlaceFinder.isBetterLocation(location, mBestLocation, 120000L)) {
			mBestLocation = location;
			// Every better fix starts its own thread, so when two searches overlap, the one that
			// posts last decides the stored result.
			new SearchPlacesThread(location).start();
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	private class SearchPlacesThread extends Thread {
		
		private final Location location;
		
		SearchPlacesThread(Location location) {
			this.location = location;
		}
		
		@Override
		public void run() {
			
			final ArrayList names = new ArrayList();
			final HashMap addresses = new HashMap();
			for (Object place : PlaceFinder.searchPlaces(location.getLatitude(),
					location.getLongitude(), 1000, Locale.getDefault().getLanguage())) {
				// put returns the previous value, so a repeated name keeps the later Address in
				// the map but is listed once, at its first position.
				if (addresses.put(((Address) place).name, place) == null)
					names.add(((Address) place).name);
			}
			
			// Both fields are swapped in a single posted step, so the callback and later getters
			// see a matching list and map.
			mHandler.post(new Runnable() {
				public void run() {
					mAddressNames = names;
					mAddresses = addresses;
					// With no callback set, the result is still stored for later reads.
					if (mCallback != null)
						mCallback.onLocationResult();
				}
			});
		}
	}
}
