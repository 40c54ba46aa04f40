/*
 * Runs the same fetch-and-push logic inside the host app rather than in AdService. It shares
 * AdService's encrypted "airpush" settings and its "alreadypush" and "pushlist" files. The app
 * calls receivePushMessage, which may fetch through RequestManager with PushAdsFetchCallback and
 * notifies AdService by broadcast. frontPush and sendNotification deliver ads through
 * PushAdsNotifyHandler, and getInit keeps one instance.
 */
package com.quasaro.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quasaro.config.AppConfig;
import com.quasaro.model.AdModel;
import com.quasaro.util.NumberUtil;
import com.quasaro.util.ad.AdParamBuilder;
import com.quasaro.util.crypt.CryptUtil;
import com.quasaro.util.date.DateFormatter;
import com.quasaro.util.file.ObjectStore;
import com.quasaro.util.file.PrefsStore;
import com.quasaro.util.io.RequestManager;
import com.quasaro.util.io.RequestManager.HttpRequestTask;
import com.quasaro.util.logger.Logger;
import com.quasaro.util.network.NetworkUtil;
import com.quasaro.util.phoneinfo.PhoneAdFilter;
import com.quasaro.util.phoneinfo.PhoneInfoProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushAdsManager {

	private static PushAdsManager instance;
	Context context;
	private Handler handler = new PushAdsNotifyHandler(this);

	public static PushAdsManager getInit() {
		if (instance == null) {
			instance = new PushAdsManager();
		}
		return instance;
	}

	/**
	 * Records the ad in the "alreadypush" history shared with AdService; a null ad is thrown,
	 * caught and logged, so nothing is written.
	 */
	private void addToPushed(Context context, AdModel ad) {
		try {
			if (ad == null) {
				throw new Exception("ad is not null");
			}
			@SuppressWarnings("unchecked")
			ArrayList<AdModel> list = (ArrayList<AdModel>) ObjectStore.read(
					context, "alreadypush");
			if (list == null) {
				list = new ArrayList<AdModel>();
			}
			list.add(ad);
			ObjectStore.write(context, "alreadypush", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean compare(ArrayList<AdModel> list, AdModel ad) {
		if (list != null) {
			Iterator<AdModel> iter = list.iterator();
			while (iter.hasNext()) {
				AdModel a = iter.next();
				if (a.getId() == ad.getId()) {
					return true;
				}
			}
		}
		return false;
	}

	// Resets the daily push counter when the day has changed
	private void compareCurrentData(Context context) {
		// Uses the same day key as AdService: 07:00:00 today in seconds, with the milliseconds
		// dropped by the division, so already_push_num resets once per calendar day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 7);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long current = c.getTimeInMillis() / 1000;
		long local = NumberUtil.parseLong(getInfo(context,
				"currentdata", "0"), 0L);
		Logger.log("\ncurrent<>save   " + current + " <> " + local);
		if (current != local) {
			saveInfo(context, "currentdata", String.valueOf(current));
			saveInfo(context, "already_push_num", "0");
		}
		c.clear();
	}

	/**
	 * Shows a stored ad through the handler. The message has what=1, arg1 set to the fristtime
	 * setting in milliseconds (the default 60 becomes 60000), and the ad, possibly null, as obj.
	 * Unlike AdService.push, it checks no time window or quota and leaves pushtime untouched.
	 */
	final synchronized void frontPush(Context mContext) {
		compareCurrentData(mContext);
		AdModel detail = getPushAd(mContext);
		Logger.log();
		Logger.log("\nisFrist time "
				+ DateFormatter.format("yyyy-MM-dd HH:mm:ss",
						System.currentTimeMillis()));
		int sec = NumberUtil.parseInt(getInfo(mContext,
				"fristtime", "60"), 60) * 1000;
		Logger.log("\n>>>>> " + sec + " <<<<<");
		handler.sendMessage(handler.obtainMessage(
				1, sec, 0, detail));
		addToPushed(mContext, detail);
	}

	public void getAppInfo(Context context, String appKey) {
		Logger.log("\ngetAppInfo  > "
				+ DateFormatter.format("yyyy-MM-dd HH:mm:ss",
						System.currentTimeMillis()));
		try {
			RequestManager requestManager = RequestManager.getInstance();
			HttpRequestTask requestTask = new HttpRequestTask();
			// The request body comes from AdParamBuilder; the task is queued on RequestManager and
			// its result goes to PushAdsFetchCallback, which receives this manager.
			requestTask.init(context, "https://api.pushsdk.example/init", appKey,
					AdParamBuilder.build(context).toString());
			requestTask
					.setCallback(new PushAdsFetchCallback(this, context));
			requestManager.execute(requestTask);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Keys and values are kept encrypted in the "airpush" preferences
	public static String getInfo(Context context, String key, String value) {
		// Same lookup as AdService.getInfo: the key is encrypted and the value decrypted, with the
		// default as the fallback for both.
		String temp = PrefsStore.getString(context, "airpush",
				CryptUtil.encrypt(key, "12345678", true),
				value);
		temp = CryptUtil.decrypt(temp, "12345678", value);
		return temp;
	}

	@SuppressWarnings("unchecked")
	public AdModel getPushAd(Context context) {
		ArrayList<AdModel> list = (ArrayList<AdModel>) ObjectStore.read(
				context, "pushlist");
		// A null first read is retried once before giving up; an empty list also yields null.
		if (list == null) {
			list = (ArrayList<AdModel>) ObjectStore.read(context,
					"pushlist");
		}
		if (list == null || list.size() == 0) {
			return null;
		} else {
			AdModel ad = list.get(NumberUtil.random(list.size()));
			return ad;
		}
	}
	
	public void receivePushMessage(Context context,String appkey){
		receivePushMessage(context,appkey,true,true);
	}

	public void receivePushMessage(Context context, String appkey,
			boolean checkTime, boolean isOrg) {
		Logger.log("\nreceivePushMessage  > "
				+ DateFormatter.format("yyyy-MM-dd HH:mm:ss",
						System.currentTimeMillis()));
		// Keeps the context for the network check below and stores the app key encrypted under
		// "appkey", where AdService reads it through getInfo.
		this.context = context;
		AppConfig.config = PhoneInfoProvider.getInstance(context).getInfo();
		PrefsStore
				.putString(context, "airpush", CryptUtil.encrypt("appkey", "12345678", true), 
						CryptUtil.encrypt(appkey, "12345678", true));
		long last = NumberUtil.parseLong(getInfo(context, "pushtime",
				"0"), 0L);
		int interval = NumberUtil.parseInt(getInfo(context,
				"interal", "60"), 60);
		// the push interval is in minutes, as AdService reads it
		if (checkTime && System.currentTimeMillis() > last
				+ interval * 60000L) {
			// Reached when more than the interval has passed since pushtime; an interval of 60
			// needs 3,600,000 ms. With no pushtime stored, last is 0, and the default interval is
			// already exceeded.
			int pushedCount = NumberUtil.parseInt(getInfo(context,
					"already_push_num", "0"), 0);
			int pushMax = NumberUtil.parseInt(getInfo(context,
					"pushnum", "2"), 2);
			// pushtime is set before the fetch starts, so a repeat call within the interval does
			// not refetch even if this fetch fails.
			if (NetworkUtil.getNetworkType(this.context) > 0
					&& pushedCount < pushMax) {
				updateLastPushTime(this.context);
				getAppInfo(context, appkey);
			}
		}
		// When isOrg is true, the broadcast whose action is the package name reaches AdReceiver,
		// which starts AdService, and sdkispush is set to 0. Otherwise sdkispush is set to 1,
		// which stops AdReceiver from restarting the service on network changes.
		if (isOrg) {
			Intent intent = new Intent();
			intent.setAction(context.getPackageName());
			intent.putExtra("appkey", appkey);
			context.sendBroadcast(intent);
			saveInfo(context, "sdkispush", "0");
		} else {
			saveInfo(context, "sdkispush", "1");
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static long getTimeByString(String date) {
		Date ret = null;
		try {
			Date current = new Date(System.currentTimeMillis());
			SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd");
			String c = tmp.format(current);
			tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Joins today's date with an "HH:mm" time to give that time today in milliseconds.
			ret = tmp.parse(c + " " + date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret.getTime();
	}

	public static void saveInfo(Context context, String key, String value) {
		PrefsStore.putString(context, "airpush",
				CryptUtil.encrypt(key, "12345678", true),
				CryptUtil.encrypt(value, "12345678", true));
	}

	/**
	 * Filters and stores ads the same way as AdService.saveInfo(JSONObject). Ads already in
	 * "alreadypush" are skipped, and the history is reset when every ad was skipped.
	 * PhoneAdFilter's result becomes "pushlist" before the scheduling fields are copied.
	 */
	public synchronized void saveInfo(Context context, JSONObject result) {
		Logger.log("\nsaveInfo  > "
				+ DateFormatter.format("yyyy-MM-dd HH:mm:ss",
						System.currentTimeMillis()));
		ArrayList<AdModel> tempList = new ArrayList<AdModel>();
		@SuppressWarnings("unchecked")
		ArrayList<AdModel> alreadyPushedList = (ArrayList<AdModel>) ObjectStore
				.read(context, "alreadypush");
		JSONArray array = result.optJSONArray("ads");
		try {
			// A missing "ads" array throws here, and the catch leaves every stored value
			// unchanged.
			int size = array.length();
			for (int i = 0; i < size; i++) {
				AdModel model = new AdModel(array.optJSONObject(i));
				if (!compare(alreadyPushedList, model)) {
					tempList.add(model);
				}
			}
			// Every ad was already pushed: start over with the full list
			if (tempList.size() == 0) {
				if (alreadyPushedList != null) {
					alreadyPushedList.clear();
					ObjectStore.write(context, "alreadypush",
							alreadyPushedList);
					for (int i = 0; i < size; i++) {
						tempList.add(new AdModel(array.optJSONObject(i)));
					}
				}
			}
			Logger.log("\nlist > " + tempList.toString());
			ArrayList<AdModel> list = PhoneAdFilter.getInstance(context)
					.filter(tempList);
			Logger.log("\nlist > " + tempList.toString());
			// Written before the settings, so a bad "pushsectiondate" still keeps the new list.
			ObjectStore.write(context, "pushlist", list);
			saveInfo(context, "starthour", result.optJSONArray(
					"pushsectiondate").get(0).toString());
			saveInfo(context, "endhour", result.optJSONArray(
					"pushsectiondate").get(1).toString());
			saveInfo(context, "pushnum", result.optString(
					"pushnum", "2"));
			// Stored under the same renamed keys that AdService uses: fristtime, interal, ispush
			// and isfristopen.
			saveInfo(context, "fristtime", result.optString(
					"firsttime", "60"));
			saveInfo(context, "interal", result.optString(
					"pushinterval", "60"));
			saveInfo(context, "ispush", result.optString(
					"pushbackground", "0"));
			saveInfo(context, "isfristopen", result.optString(
					"pushfront", "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final synchronized void sendNotification(Context context, final AdModel detail,
			long delay) {
		Logger.log("\nsendNotifi   " + delay);
		Logger.log("\nsendNotifi time"
				+ DateFormatter.format("yyyy-MM-dd HH:mm:ss",
						System.currentTimeMillis()));
		// Runs PushAdsPushTask on the handler after delay milliseconds; nothing here cancels it.
		handler.postDelayed(new PushAdsPushTask(context, detail), delay);
	}

	private void updateLastPushTime(Context context) {
		// Milliseconds rounded down to a whole second, the form that receivePushMessage and
		// AdService.checkLastPush compare against.
		saveInfo(context, "pushtime",
				String.valueOf(System.currentTimeMillis() / 1000 * 1000));
	}

}
