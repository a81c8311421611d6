/*
 * Handles a tap in the popup list: the tapped name becomes GeoView's current address, the name
 * label shows it, and the popup is dismissed, which also fires PopupDismissListener.
 */
package com.brivono;

import android.view.View;
import android.widget.AdapterView;

class AddressClickListener implements AdapterView.OnItemClickListener {

	final GeoView view;
	
	AddressClickListener(GeoView view) {
		this.view = view;
	}
	
	@Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
    	
    	view.mCurrentAddressName = (String) view.mAddressNames.get(position);
    	view.mAddressNameTV.setText(view.mCurrentAddressName);
    	view.mPopup.dismiss();
    }
}
