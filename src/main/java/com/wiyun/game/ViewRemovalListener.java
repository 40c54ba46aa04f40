/*
 * Callback that ImageHelper.removeToast runs after each toast it removes.
 */
package com.wiyun.game;

public interface ViewRemovalListener {
	void onRemoved();
}
