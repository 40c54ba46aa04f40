/*
 * Sends one device report on a background-priority thread as an HTTP GET whose query holds device,
 * app, carrier, network, locale, OS, build and display details. Nothing is sent when appId is
 * empty; any failure is dropped silently, and the client is always shut down.
 */
package com.wiyun.game;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class StatsReporter extends Thread {
	private final String appId;
	private final Context context;
	
	StatsReporter(String appId, Context ctx) {
		this.appId = appId;
		this.context = ctx;
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if (!TextUtils.isEmpty(appId)) {
			DefaultHttpClient client = NetworkUtil.createHttpClient();
			try {
				StringBuilder url = new StringBuilder("http://d.gamesdk.example/was/m");
				String uid = DeviceInfo.getDeviceId();
				String serial = DeviceInfo.getSerial();
				// When the device id equals the serial, the u value is replaced by a fixed string;
				// a null device id throws here and ends the report through the catch.
				if (uid.equals(serial)) {
					uid = "000000000000000";
				}
				url.append('?').append("u=").append(uid);
				
				NetworkUtil.appendEncodedParam(url, "i", serial);
				NetworkUtil.appendEncodedParam(url, "a", appId);
				NetworkUtil.appendEncodedParam(url, "c", NetworkUtil.getOperatorCode(context));
				NetworkUtil.appendEncodedParam(url, "cn", DeviceInfo.getCarrierName());
				NetworkUtil.appendParam(url, "n", NetworkUtil.getNetworkType(context));
				NetworkUtil.appendEncodedParam(url, "l", Locale.getDefault().getLanguage());
				NetworkUtil.appendEncodedParam(url, "o", DeviceInfo.isEmulator() ? "Android Emulator" : "Android");
				NetworkUtil.appendEncodedParam(url, "v", Build.VERSION.RELEASE);
				NetworkUtil.appendEncodedParam(url, "b", Build.BRAND);
				NetworkUtil.appendEncodedParam(url, "m", Build.MODEL);
				NetworkUtil.appendEncodedParam(url, "ch", WiGame.getChannel());
				DisplayMetrics metrics = WiGame.getContext().getResources().getDisplayMetrics();
				// d is width x height x dpi, with dpi as 160 times density: 480x800 at density 1.5
				// gives 480x800x240.
				NetworkUtil.appendEncodedParam(url, "d", String.format("%dx%dx%d", 
						metrics.widthPixels, metrics.heightPixels, (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density)));
				client.execute(new HttpGet(ImageHelper.urlEncode(url.toString())));
			} catch (Exception e) {
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
