/*
 * A one-method hook that GeoLocator calls after it has stored new place results.
 */
package com.brivono;

/**
 * Told on the UI thread when GeoLocator has searched the places near a new fix.
 */
public interface LocationCallback {

	public void onLocationResult();
}
