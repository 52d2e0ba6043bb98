/*
 * Stand-in for the Tencent map SDK (a renderer), written for this project from AddressActivity's
 * calls: the map keeps its centre, zoom, overlays and markers and draws nothing itself.
 */
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {
	boolean draggable;
	BitmapDescriptor icon;
	LatLng position;
	String title;
	String snippet;

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
