/*
 * Feeds the popup list from GeoView's shared mAddressNames and draws each name with a star
 * checkbox whose checked state follows mStarredNames. A StarCheckListener on each row writes star
 * toggles back into GeoView's starred map and list.
 */
package com.brivono;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import milero.hd.R;

class AddressAdapter extends BaseAdapter {

	final GeoView view;
	
	AddressAdapter(GeoView view) {

		super();
		this.view = view;
	}
	
	@Override
	public int getCount() {

		return view.mAddressNames.size();
	}

	@Override
	public Object getItem(int position) {

		return view.mAddressNames.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = View.inflate(view.getContext(), R.layout.item_locations, null);
		}

		String name = (String) view.mAddressNames.get(position);

		((TextView) convertView.findViewById(R.id.location_name)).setText((CharSequence) view.mAddressNames.get(position));
		
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.location_star);
		// The position is stored in the tag before setChecked runs, so a listener still attached
		// from a recycled row reads this row's position. The checked value already matches the
		// stored starred state, so that call neither lists a name twice nor drops one.
		checkbox.setTag(Integer.valueOf(position));
		
		if (view.mStarredNames.contains(name)) {
			checkbox.setChecked(true);
		} else { 
			checkbox.setChecked(false);
		}
		
		checkbox.setOnCheckedChangeListener(new StarCheckListener(this));
		return convertView;
	}
}
