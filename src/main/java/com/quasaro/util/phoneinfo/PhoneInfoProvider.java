package com.quasaro.util.phoneinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quasaro.util.network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfoProvider {

	private final Context context;

	private PhoneInfoProvider(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PhoneInfoProvider getInstance(Context context) {
		return new PhoneInfoProvider(context);
	}

	/** The phone and the app, as the ad server is sent them. */
	public JSONObject getInfo() {
		JSONObject info = new JSONObject();
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone permission, imei and imsi are left out and the rest is still sent.
			try {
				info.put("imei", tm.getDeviceId());
				info.put("imsi", tm.getSubscriberId());
			} catch (SecurityException e) {
				// not granted
			}
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			info.put("model", Build.MODEL);
			info.put("os", Build.VERSION.RELEASE);
			// Width first, for example 480x800, in the current orientation.
			info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
			info.put("packagename", context.getPackageName());
			info.put("versioncode", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
			// 0 offline, 1 on Wi-Fi, 2 on any other network.
			info.put("network", NetworkUtil.getNetworkType(context));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// On any failure the keys put so far are still returned.
			e.printStackTrace();
		}
		return info;
	}
}
