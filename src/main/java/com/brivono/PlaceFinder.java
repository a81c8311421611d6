/*
 * Queries a places search service near a coordinate and parses its JSON reply into Address
 * objects. It also judges whether a new Location fix should replace the current best one.
 * searchPlaces builds the query parameters, sends them through HttpRequest and passes the reply to
 * parsePlaces. isBetterLocation weighs a fix's age against its accuracy.
 */
package com.brivono;

import android.location.Location;
import android.os.Bundle;

import com.util.HttpRequest;
import com.util.SharedPrefsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceFinder {

	public static ArrayList searchPlaces(double lat, double lng, int radius, String language) { /*ArrayList<Address> */ 

		// The list is returned even when the request gives no reply or nothing parses, so callers
		// get an empty list rather than null.
		ArrayList places = new ArrayList();
		
		Bundle paramsBundle = new Bundle();
		// For example, lat 48.5 and lng 2.25 produce the parameter "48.5,2.25".
		paramsBundle.putString("location", String.valueOf(lat) + "," + lng);
		paramsBundle.putString("radius", String.valueOf(radius));
		paramsBundle.putString("language", language);
		paramsBundle.putString("sensor", "true");
		paramsBundle.putString("key", "YOUR_PLACES_API_KEY"); 
		
		// The "places_server" setting can point the search at another host.
		String placesAPI = SharedPrefsUtil.getString("places_server",
				"https://maps.googleapis.com/maps/api/place/search/json");
		
		String responseMsg = HttpRequest.request(placesAPI, "GET", paramsBundle);
		
		if (responseMsg != null) {
			parsePlaces(places, responseMsg);
		}
		
		return places;
	}

	private static void parsePlaces(ArrayList places, String jsonText) {

		try {
			
			JSONObject jsObj = new JSONObject(jsonText);
			// A missing "results" array throws JSONException and leaves the list empty. An error
			// on a later item keeps the places added before it.
			JSONArray array = jsObj.getJSONArray("results");
			
			int length = array.length();
			
			for (int i = 0; i < length; i++) {
				
				Address place = new Address();
				JSONObject item = array.getJSONObject(i);
				JSONObject geometry = item.getJSONObject("geometry");
				JSONObject location = geometry.getJSONObject("location");
				place.lat = location.getString("lat");
				place.lng = location.getString("lng");
				place.id = item.getString("id");
				place.name = item.getString("name");
				JSONArray typeArray = item.getJSONArray("types");
				// Only the first type is examined, and a place whose first type is locality or
				// sublocality, in any letter case, is dropped. For example, types
				// ["locality","political"] are skipped, while ["cafe","food"] are kept with type
				// "cafe".
				String type = (String) typeArray.get(0);
				
				if (!type.equalsIgnoreCase("locality")
						&& !type.equalsIgnoreCase("sublocality")) {
					place.type = type;
					places.add(place); 
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isBetterLocation(Location location, Location currentBestLocation, long timeOut) {
		
		// A new location is always better than no location
		boolean isBetter = true;
		
	    if (currentBestLocation != null) {
	    	
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        // With timeOut 120000, a fix 150000 ms newer wins outright and one 150000 ms older
	        // loses outright; within ±120000 ms, accuracy decides.
	        boolean isSignificantlyNewer = timeDelta > timeOut;
	        boolean isSignificantlyOlder = timeDelta < - (timeOut);
	        boolean isNewer = timeDelta > 0;
	        
	        if (isSignificantlyNewer) {
	        	// a significantly newer fix is better
	        } else if (isSignificantlyOlder) {
	            isBetter = false;
	        } else {
		        // Check whether the new location fix is more or less accurate
		        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		        boolean isLessAccurate = accuracyDelta > 0;
		        boolean isMoreAccurate = accuracyDelta < 0;
		        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
		        // Check if the old and new location are from the same provider
		        boolean isFromSameProvider = equalsNullable(location.getProvider(), currentBestLocation.getProvider());
		
		        // Determine location quality using a combination of timeliness and accuracy
		        if (isMoreAccurate) {
		            isBetter = true;
		        } else if ((isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)) {
		            isBetter = true;
		        } else {
		            isBetter = false;
		        }
	        }
	    }
	    
	    return isBetter;
	}

	private static boolean equalsNullable(String provider, String currentBestProvider) {
		
		// Two null providers count as equal.
		return provider == null ? currentBestProvider == null : provider.equals(currentBestProvider);
	}
}
