/*
 * Stand-in for the Tencent map SDK (a renderer), written for this project from AddressActivity's
 * calls: the map keeps its centre, zoom, overlays and markers and draws nothing itself.
 */
package com.tencent.mapsdk.raster.model;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
