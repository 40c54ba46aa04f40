package com.wiyun.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One screen of a Workspace.
 */
public class CellLayout extends FrameLayout {

	/**
	 * Workspace.addScreen builds its screens through this constructor.
	 */
	public CellLayout(Context context) {
		super(context);
	}

	/**
	 * Used when a screen is inflated from XML.
	 */
	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
