/*
 * Stand-in for the Google Maps v1 add-on: moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public int setZoom(int zoom) {
		return map.setZoom(zoom);
	}

	/**
	 * This stub jumps to the point at once. The add-on pans there with an animation.
	 */
	public void animateTo(GeoPoint point) {
		map.setCenter(point);
	}
}
