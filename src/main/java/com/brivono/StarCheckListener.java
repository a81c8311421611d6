/*
 * Applies a row's star toggle to GeoView's starred map and list, finding the name through the
 * position stored in the checkbox tag.
 */
package com.brivono;

import android.widget.CompoundButton;

class StarCheckListener implements CompoundButton.OnCheckedChangeListener {

	final AddressAdapter adapter;
	
	StarCheckListener(AddressAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			     	
    	int position = Integer.valueOf(buttonView.getTag().toString());
    	
    	String name = (String) adapter.view.mAddressNames.get(position);
    	if (isChecked) {
    		
    		// put returns null only for a name not yet starred, so checking an already starred row
    		// does not list it twice. Unchecking removes the name from both collections.
    		if (adapter.view.mStarredAddresses.put(name, adapter.view.mAddresses.get(name)) == null) {
    			adapter.view.mStarredNames.add(name);
    		}
    			
    	} else {/*checkbox unchecked: no longer starred*/
    		
    		adapter.view.mStarredAddresses.remove(name);
    		adapter.view.mStarredNames.remove(name);
    	}
	}

}
