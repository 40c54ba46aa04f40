package com.wiyun.game.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The image being cropped with its crop boxes; a drag moves or grows the box
 * it starts on.
 */
public class CropImageView extends ZoomImageView {
	public final List<HighlightView> highlightViews = new ArrayList<HighlightView>();
	/**
	 * The box the current drag holds. It is null when the drag started on no box.
	 */
	private HighlightView motion;
	private int motionEdge;
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void add(HighlightView hv) {
		highlightViews.add(hv);
		invalidate();
	}

	public void center(boolean horizontal, boolean vertical) {
		centerImage(horizontal, vertical);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each box keeps its own copy of the matrix, so it must be given the new one after layout.
		// Otherwise it draws at the old scale and offset.
		for (HighlightView hv : highlightViews) {
			hv.setMatrix(getImageMatrix());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView hv : highlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The first box in list order that the touch hits wins; boxes after it are not tried.
			for (HighlightView hv : highlightViews) {
				int edge = hv.getHit(event.getX(), event.getY());
				if (edge != HighlightView.GROW_NONE) {
					motion = hv;
					motionEdge = edge;
					lastX = event.getX();
					lastY = event.getY();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (motion != null) {
				// The deltas are measured from the last event, not from the down, so lastX and
				// lastY must be updated after every move.
				motion.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		// Up, cancel and every other action end the drag.
		default:
			motion = null;
			break;
		}
		// Always true, so the view keeps getting the rest of the gesture even when the down hit no
		// box.
		return true;
	}
}
