package com.wiyun.game;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Takes a view off the screen once its hiding animation ends.
 */
final class ViewAnimationListener implements Animation.AnimationListener {
	private final View view;

	ViewAnimationListener(View view) {
		this.view = view;
	}

	public void onAnimationEnd(Animation animation) {
		// A view already taken off has no parent, so a second end does nothing; a parent that is
		// not a ViewGroup is left alone.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
