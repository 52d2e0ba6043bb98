/*
 * Stand-in for the Tencent map SDK (a renderer), written for this project from AddressActivity's
 * calls: the map keeps its centre, zoom, overlays and markers and draws nothing itself.
 */
package com.tencent.mapsdk.raster.model;

public class LatLng {
	private final double latitude;
	private final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
