/*
 * Stand-in for the Tencent geocoding web service, written for this project from AddressActivity's
 * calls: it resolves addresses against a short list of places, both ways.
 */
package com.tencent.lbssearch.object;

public class Location {
	public float lat;
	public float lng;

	public Location lat(float lat) {
		this.lat = lat;
		return this;
	}

	public Location lng(float lng) {
		this.lng = lng;
		return this;
	}

	@Override
	public String toString() {
		return lat + "," + lng;
	}
}
