package com.wiyun.game.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop box over an image: drawn on the image's view, moved by its inside
 * and grown by its edges.
 */
public class HighlightView {
	/**
	 * The edge values are bits, so a corner hit combines two, for example GROW_LEFT | GROW_TOP =
	 * 10. GROW_NONE is 1, not 0, and is never combined with the others.
	 */
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT = 2;
	public static final int GROW_RIGHT = 4;
	public static final int GROW_TOP = 8;
	public static final int GROW_BOTTOM = 16;
	public static final int MOVE = 32;

	/**
	 * How far from an edge a touch may land and still take hold of it, in screen pixels.
	 */
	private static final float HYSTERESIS = 20f;

	private final View view;
	private final Paint outline = new Paint();
	private final Paint shade = new Paint();
	private Matrix matrix;
	private Rect imageRect;
	/** The box in image coordinates. */
	private RectF cropRect;
	private boolean circle;
	private boolean keepAspect;
	private boolean focused;

	public HighlightView(View view) {
		this.view = view;
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(3f);
		outline.setColor(Color.rgb(0xFF, 0x8A, 0x00));
		shade.setColor(0x88000000);
	}

	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
		// The matrix and box are copied, so later changes to the caller's objects don't move this
		// box.
		this.matrix = new Matrix(m);
		this.imageRect = imageRect;
		this.cropRect = new RectF(cropRect);
		this.circle = circle;
		// A circle always keeps its aspect, whatever the flag says.
		this.keepAspect = maintainAspectRatio || circle;
	}

	public void setMatrix(Matrix m) {
		matrix = new Matrix(m);
	}

	public void setFocus(boolean focus) {
		focused = focus;
	}

	public boolean hasFocus() {
		return focused;
	}

	/** The box in image pixels. */
	public Rect getCropRect() {
		// Truncates toward zero, so a left edge of 10.7 gives 10.
		return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
	}

	private RectF drawRect() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		return r;
	}

	public void draw(Canvas canvas) {
		RectF r = drawRect();
		if (focused) {
			// Shades four bands around the box that don't overlap, leaving only the box itself
			// clear.
			canvas.drawRect(0, 0, view.getWidth(), r.top, shade);
			canvas.drawRect(0, r.bottom, view.getWidth(), view.getHeight(), shade);
			canvas.drawRect(0, r.top, r.left, r.bottom, shade);
			canvas.drawRect(r.right, r.top, view.getWidth(), r.bottom, shade);
		}
		if (circle) {
			canvas.drawOval(r, outline);
		} else {
			canvas.drawRect(r, outline);
		}
	}

	/** Which edges, or the inside, a touch at x, y takes hold of. */
	public int getHit(float x, float y) {
		RectF r = drawRect();
		// An edge counts only within the box's span plus the tolerance. A touch far along the line
		// of an edge, beyond the box, takes nothing.
		boolean vertical = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
		boolean horizontal = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
		int edges = 0;
		if (Math.abs(r.left - x) < HYSTERESIS && vertical) {
			edges |= GROW_LEFT;
		}
		if (Math.abs(r.right - x) < HYSTERESIS && vertical) {
			edges |= GROW_RIGHT;
		}
		if (Math.abs(r.top - y) < HYSTERESIS && horizontal) {
			edges |= GROW_TOP;
		}
		if (Math.abs(r.bottom - y) < HYSTERESIS && horizontal) {
			edges |= GROW_BOTTOM;
		}
		// The inside means a move only when no edge is near; close to the border, growing wins.
		if (edges == 0 && r.contains(x, y)) {
			edges = MOVE;
		}
		return edges == 0 ? GROW_NONE : edges;
	}

	/** Moves or grows the box by a drag of dx, dy screen pixels. */
	public void handleMotion(int edge, float dx, float dy) {
		float[] d = { dx, dy };
		Matrix inverse = new Matrix();
		// Drag deltas are in screen pixels, and the inverse matrix turns them into image units.
		// mapVectors leaves out translation, so only the scale applies.
		matrix.invert(inverse);
		inverse.mapVectors(d);
		if (edge == MOVE) {
			cropRect.offset(d[0], d[1]);
			// Pushes the box back inside the image: first past left and top, then past right and
			// bottom.
			cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
			cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
		} else if (edge != GROW_NONE) {
			// Left and top flip the sign, so dragging outward grows the box. When both horizontal
			// bits are set, left wins.
			float w = ((edge & GROW_LEFT) != 0 ? -d[0] : (edge & GROW_RIGHT) != 0 ? d[0] : 0);
			float h = ((edge & GROW_TOP) != 0 ? -d[1] : (edge & GROW_BOTTOM) != 0 ? d[1] : 0);
			if (keepAspect) {
				// Keeps the larger change, with its sign, for both sides.
				h = w = Math.abs(w) > Math.abs(h) ? w : h;
			}
			RectF r = new RectF(cropRect);
			// The width grows by w, split over both sides, so the box stays centred: w = 10 moves
			// the left edge by -5 and the right edge by +5.
			r.inset(-w / 2, -h / 2);
			// A change that would make the box smaller than 25 on a side, or bigger than the
			// image, is dropped whole rather than clamped.
			if (r.width() >= 25 && r.height() >= 25 && r.width() <= imageRect.width() && r.height() <= imageRect.height()) {
				r.offset(Math.max(0, imageRect.left - r.left), Math.max(0, imageRect.top - r.top));
				r.offset(Math.min(0, imageRect.right - r.right), Math.min(0, imageRect.bottom - r.bottom));
				cropRect = r;
			}
		}
		invalidate();
	}

	public void invalidate() {
		view.invalidate();
	}
}
