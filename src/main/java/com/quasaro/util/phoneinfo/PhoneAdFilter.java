package com.quasaro.util.phoneinfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quasaro.model.AdModel;

import java.util.ArrayList;

public class PhoneAdFilter {

	private final Context context;

	private PhoneAdFilter(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PhoneAdFilter getInstance(Context context) {
		return new PhoneAdFilter(context);
	}

	/** The ads whose app is not on the phone yet. */
	public ArrayList<AdModel> filter(ArrayList<AdModel> ads) {
		ArrayList<AdModel> list = new ArrayList<AdModel>();
		// The result is a new list; the input list is left as it is.
		for (AdModel ad : ads) {
			if (!isInstalled(ad.getPackageName())) {
				list.add(ad);
			}
		}
		return list;
	}

	public boolean isInstalled(String packageName) {
		try {
			// Flags 0: only whether the package exists matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// Only a name the package manager cannot find counts as not installed.
			return false;
		}
	}
}
