/*
 * Stand-in for the Google Maps v1 add-on: a map without tiles. It keeps its
 * centre, zoom and overlays, draws a plain background and then the overlays,
 * pans when dragged and hands taps to the overlays (Web Mercator, 256 px tiles).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup implements Projection {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
	}

	/**
	 * This stub shows no zoom buttons. The add-on's MapView shows them when this is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public int getMaxZoomLevel() {
		return 19;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return this;
	}

	int setZoom(int z) {
		zoom = Math.max(1, Math.min(getMaxZoomLevel(), z));
		postInvalidate();
		return zoom;
	}

	void setCenter(GeoPoint p) {
		center = p;
		postInvalidate();
	}

	private double worldX(int lonE6) {
		return (lonE6 / 1e6 + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	private double worldY(int latE6) {
		double s = Math.sin(Math.toRadians(latE6 / 1e6));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}

	public Point toPixels(GeoPoint in, Point out) {
		Point p = out == null ? new Point() : out;
		p.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0);
		p.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0);
		return p;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = 256 * Math.pow(2, zoom);
		double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2.0;
		double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2.0;
		double lon = wx / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : overlays) {
			o.draw(canvas, this, true);
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			float dx = e.getX() - downX, dy = e.getY() - downY;
			if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
				GeoPoint p = fromPixels((int) e.getX(), (int) e.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			} else {
				setCenter(fromPixels((int) (getWidth() / 2 - dx), (int) (getHeight() / 2 - dy)));
			}
		}
		return true;
	}
}
