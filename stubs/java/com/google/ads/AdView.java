/*
 * Stand-in for the AdMob banner: a plain, empty view. It fetches and shows no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * publisherId is ignored here. AdMob's AdView uses it to request ads.
	 */
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		setMinimumHeight(size.height);
	}

	public void loadAd(AdRequest request) {
	}
}
