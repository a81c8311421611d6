/*
 * Holds one place's id, name, type and coordinates as strings; package code sets the fields
 * directly and others read them through the getters.
 */
package com.brivono;

/**
 * A place found near the user or starred, as PlaceFinder reads it and locations.json keeps it.
 */
public class Address {

	String id, name, type, lat, lng;
	
	public String getLatitude() {
		return lat;
	}
	
	public String getLongitude() {
		return lng;
	}
	
	public String getAddressName() {
		return name;
	}
}
