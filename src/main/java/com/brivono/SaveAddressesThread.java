/*
 * Runs GeoView's commitStarredAddresses on its own thread.
 */
package com.brivono;

class SaveAddressesThread extends Thread {
	
	final GeoView view;
	
	SaveAddressesThread(GeoView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		view.commitStarredAddresses();
	}
}
