package com.wiyun.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screens side by side, one shown at a time: a swipe or scrollLeft and
 * scrollRight move to the neighbour. It has at least one screen.
 */
public class Workspace extends ViewGroup {
	private int current;
	private final GestureDetector gestures;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A fling to the right (positive x speed) shows the screen on the left, and the
				// reverse. The return tells the detector whether the screen moved.
				return vx > 0 ? scrollLeft(true) : scrollRight(true);
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Keeps the rule of at least one screen when the layout declares none.
		if (getChildCount() == 0) {
			addScreen();
		}
	}

	public void addScreen() {
		addView(new CellLayout(getContext()));
	}

	public int getScreenCount() {
		return getChildCount();
	}

	public CellLayout getScreenAt(int i) {
		return (CellLayout) getChildAt(i);
	}

	public int getCurrentScreen() {
		return current;
	}

	public void setCurrentScreen(int screen) {
		// Clamps into 0 to count - 1. With no screens this still gives 0.
		current = Math.max(0, Math.min(getChildCount() - 1, screen));
		// Screens sit one width apart, so screen 2 of 320-px screens scrolls to x 640. Before
		// layout the width is 0, and onLayout scrolls again.
		scrollTo(current * getWidth(), 0);
		invalidate();
	}

	/** To the screen on the left; false on the first one. */
	public boolean scrollLeft(boolean animate) {
		if (current <= 0) {
			return false;
		}
		setCurrentScreen(current - 1);
		return true;
	}

	/** To the screen on the right; false on the last one. */
	public boolean scrollRight(boolean animate) {
		if (current >= getChildCount() - 1) {
			return false;
		}
		setCurrentScreen(current + 1);
		return true;
	}

	public void destroy() {
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every screen gets the workspace's own specs, so each is as large as the workspace.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Puts the current screen back in view after the width changes.
		scrollTo(current * w, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the touch from the screens only when a fling moved the view.
		return gestures.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		// Claims every touch, so the rest of the gesture keeps arriving here.
		return true;
	}
}
