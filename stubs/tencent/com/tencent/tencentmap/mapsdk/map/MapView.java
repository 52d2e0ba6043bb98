/*
 * Stand-in for the Tencent map SDK (a renderer), written for this project from AddressActivity's
 * calls: the map keeps its centre, zoom, overlays and markers and draws nothing itself.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A long press on a draggable marker drags it until the finger lifts; a long press elsewhere is
 * reported with its position. Screen points map to positions linearly around the centre.
 */
public class MapView extends View {
	private static final int TOUCH_RADIUS = 48;

	private final MapController controller = new MapController(this);
	private final List<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final GestureDetector detector;
	private Marker dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				dragging = markerAt(e.getX(), e.getY());
				if (dragging != null && controller.markerDragListener != null) {
					controller.markerDragListener.onMarkerDragStart(dragging);
				} else if (dragging == null && controller.mapLongPressListener != null) {
					controller.mapLongPressListener.onMapLongPress(toLatLng(e.getX(), e.getY()));
				}
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	public void clearAllOverlays() {
		overlays.clear();
		invalidate();
	}

	public void add(OverlayItem item) {
		overlays.add(item);
		invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		invalidate();
		return marker;
	}

	public void refreshMap() {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragging == null) {
			return detector.onTouchEvent(event);
		}
		dragging.setPosition(toLatLng(event.getX(), event.getY()));
		if (controller.markerDragListener != null) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				controller.markerDragListener.onMarkerDrag(dragging);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				controller.markerDragListener.onMarkerDragEnd(dragging);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			dragging = null;
		}
		invalidate();
		return true;
	}

	/**
	 * Degrees per pixel: the world is 256 pixels wide at zoom 0 and doubles with each level.
	 */
	private double degreesPerPixel() {
		return 360.0 / (256L << controller.zoom);
	}

	private LatLng toLatLng(float x, float y) {
		double d = degreesPerPixel();
		return new LatLng(controller.center.getLatitudeE6() / 1E6 - (y - getHeight() / 2f) * d,
				controller.center.getLongitudeE6() / 1E6 + (x - getWidth() / 2f) * d);
	}

	private Marker markerAt(float x, float y) {
		double d = degreesPerPixel();
		for (Marker marker : markers) {
			LatLng p = marker.getPosition();
			double mx = getWidth() / 2f + (p.getLongitude() - controller.center.getLongitudeE6() / 1E6) / d;
			double my = getHeight() / 2f - (p.getLatitude() - controller.center.getLatitudeE6() / 1E6) / d;
			if (marker.isDraggable() && Math.hypot(mx - x, my - y) < TOUCH_RADIUS) {
				return marker;
			}
		}
		return null;
	}
}
