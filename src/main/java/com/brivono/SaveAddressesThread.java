package com.brivono;

/**
 * Runs commitStarredAddresses on its own thread, so file writing stays off the UI thread.
 */
class SaveAddressesThread extends Thread {
	
	final GeoView view;
	
	SaveAddressesThread(GeoView query) {
		super();
		this.view = query;
	}

	@Override
	public void run() {
		view.commitStarredAddresses();
	}
}
