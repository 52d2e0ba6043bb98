/*
 * Stand-in for the Tencent map SDK (a renderer), written for this project from AddressActivity's
 * calls: the map keeps its centre, zoom, overlays and markers and draws nothing itself.
 */
package com.tencent.mapsdk.raster.model;

public class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void setPosition(LatLng position) {
		options.position = position;
	}

	public void setSnippet(String snippet) {
		options.snippet = snippet;
	}

	public boolean isDraggable() {
		return options.draggable;
	}

	/**
	 * The stand-in draws no info window.
	 */
	public void showInfoWindow() {
	}
}
