/*
 * Stand-in for the Tencent map SDK (a renderer), written for this project from AddressActivity's
 * calls: the map keeps its centre, zoom, overlays and markers and draws nothing itself.
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.GeoPoint;

public class MapController {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 11;
	OnMarkerPressListener markerPressListener;
	OnMarkerDragedListener markerDragListener;
	OnInforWindowClickListener inforWindowClickListener;
	OnMapLongPressListener mapLongPressListener;
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		mapView.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerPressListener listener) {
		markerPressListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragedListener listener) {
		markerDragListener = listener;
	}

	public void setOnInforWindowClickListener(OnInforWindowClickListener listener) {
		inforWindowClickListener = listener;
	}

	public void setOnMapLongPressListener(OnMapLongPressListener listener) {
		mapLongPressListener = listener;
	}
}
