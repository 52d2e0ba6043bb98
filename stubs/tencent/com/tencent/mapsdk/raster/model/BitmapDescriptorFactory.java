/*
 * Stand-in for the Tencent map SDK (a renderer), written for this project from AddressActivity's
 * calls: the map keeps its centre, zoom, overlays and markers and draws nothing itself.
 */
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
