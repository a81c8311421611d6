package com.brivono;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import milero.hd.R;

/**
 * Holds the view weakly, so pending messages don't keep it alive.
 */
class LocationHandler extends Handler {

	WeakReference viewRef; /*WeakReference<GeoView>*/
	
	LocationHandler(GeoView view) {
		this.viewRef = new WeakReference<GeoView>(view);
	}
	
	@Override
	public void handleMessage(Message msg) {
		 super.handleMessage(msg);
		
		 GeoView view = (GeoView) viewRef.get();
		 // Once the view is collected nothing reposts the flicker.
		 if (view == null) {
			 return;
		 }
		
		 switch (msg.what)
		 {
		 // Swaps the icon and reposts itself every 500 ms. The flicker continues until the message
		 // is removed or the view is gone.
		 case GeoView.ACTION_LOCATION: /* flicker the location button */
			 	
			 if (view.mFlickerState == GeoView.FLICKER_OFF) {
				 
				 view.mLocationButn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_location_pressed, 0, 0, 0);
				 view.mFlickerState = GeoView.FLICKER_ON;
			 } else {
				 
				 view.mLocationButn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_location_normal, 0, 0, 0);	
				 view.mFlickerState = GeoView.FLICKER_OFF;
			 }
			 	
			 sendEmptyMessageDelayed(GeoView.ACTION_LOCATION, 500L);
			 break;
		 }
	}
}
