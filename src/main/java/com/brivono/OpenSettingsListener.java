/*
 * A dialog choice handler tied to a GeoView, whose context starts the system location settings
 * screen; any other choice does nothing.
 */
package com.brivono;

import android.content.Intent;
import android.provider.Settings;

import milero.dialog.ChoiceListener;

/**
 * The positive choice (-1) opens the location settings.
 */
class OpenSettingsListener implements ChoiceListener {

	final GeoView view;
	
	OpenSettingsListener(GeoView view) {
		this.view = view;
	}
	
	@Override
	public void onChoice(int choice) {
		
		if (choice == -1) {
			view.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}
}
