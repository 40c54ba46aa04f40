/*
 * Fetches ad settings and an ad list from a server and periodically pushes one stored ad. The
 * static requestTask does the fetch, with AdServiceFetchCallback receiving this service. push()
 * resets the daily counter, picks a random ad from "pushlist", and checks the wait, the time
 * window and the quota. It then hands the ad to the handler and reschedules requestTask on the
 * single-thread executor. Settings sit encrypted in the "airpush" preferences under the same keys
 * PushAdsManager uses.
 */
package com.quasaro.main;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.quasaro.model.AdModel;
import com.quasaro.util.NumberUtil;
import com.quasaro.util.StringUtil;
import com.quasaro.util.ad.AdParamBuilder;
import com.quasaro.util.crypt.CryptUtil;
import com.quasaro.util.date.DateFormatter;
import com.quasaro.util.file.ObjectStore;
import com.quasaro.util.file.PrefsStore;
import com.quasaro.util.io.RequestManager.HttpRequestTask;
import com.quasaro.util.logger.Logger;
import com.quasaro.util.phoneinfo.PhoneAdFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdService extends Service {

	private Handler handler;

	private ScheduledExecutorService executor = null;
	private ScheduledFuture pushFuture = null;

	private static HttpRequestTask requestTask;

	String appKey = null;
	boolean pushEnabled = true;

	/**
	 * Set by onCreate so that the onStart following creation skips a second fetch; onStart clears
	 * it again, so later starts fetch anew.
	 */
	private boolean initialized = false;

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Appends the ad to the "alreadypush" history so saveInfo(JSONObject) can skip it on the next
	 * fetch; a null ad is thrown into the catch and only logged.
	 */
	private void addToPushed(AdModel ad) {
		try {
			if (ad == null) {
				throw new Exception("ad is not null");
			}
			@SuppressWarnings("unchecked")
			ArrayList<AdModel> list = (ArrayList<AdModel>) ObjectStore.read(
					this, "alreadypush");
			if (list == null) {
				list = new ArrayList<AdModel>();
			}
			list.add(ad);
			ObjectStore.write(this, "alreadypush", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when now lies inside today's starthour to endhour window, the ispush flag is not
	 * above 0, and already_push_num is below pushnum (default 2). The window defaults to 07:00 and
	 * 24:00; the latter is parsed leniently to the midnight that ends today.
	 */
	private boolean canPush() {
		long startHour = getTimeByString(getInfo(this,
				"starthour", "07:00"));
		long endHour = getTimeByString(getInfo(this,
				"endhour", "24:00"));
		if (System.currentTimeMillis() < startHour
				|| System.currentTimeMillis() > endHour) {
			return false;
		}
		int status = NumberUtil.parseInt(getInfo(this,
				"ispush", "0"), 0);
		if (status > 0) {
			return false;
		}
		int pushed = NumberUtil.parseInt(getInfo(this,
				"already_push_num", "0"), 0);
		int pushNumTotal = NumberUtil.parseInt(getInfo(this,
				"pushnum", "2"),
				2);
		return pushed < pushNumTotal;
	}

	// Returns the minutes still to wait before the next push is due
	private int checkLastPush(int interval) {
		long lastTime = NumberUtil.parseLong(getInfo(this,
				"pushtime", "0"), 0L);
		// pushtime is stored in milliseconds, so the difference divided by 60000 is whole minutes.
		// For example, an interval of 60 with the last push 45 minutes ago returns 15, while the
		// default pushtime of 0 gives a large negative value, meaning a push is due.
		return interval - (int) ((System.currentTimeMillis() - lastTime) / 60000);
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
	private void compareCurrentData() {
		// Anchors the day at 07:00:00 today, in seconds. The millisecond field is left as is, but
		// dividing by 1000 drops it, so every call on one day yields the same value and the first
		// call on a new day resets already_push_num.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 7);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long current = c.getTimeInMillis() / 1000;
		long local = NumberUtil.parseLong(getInfo(this,
				"currentdata", "0"), 0L);
		Logger.log("\ncurrent<>save   " + current + " <> " + local);
		if (current != local) {
			saveInfo(this, "currentdata", String.valueOf(current));
			saveInfo(this, "already_push_num", "0");
		}
		c.clear();
	}

	private void getAppInfo(Context context, String appKey) {
		try {
			if (StringUtil.isEmpty(appKey)) {
				stopSelf();
				return;
			}
			requestTask = new HttpRequestTask();
			requestTask.init(context, "https://api.pushsdk.example/init", appKey,
					AdParamBuilder.build(context).toString());
			requestTask.setCallback(new AdServiceFetchCallback(this, context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Keys and values are kept encrypted in the "airpush" preferences
	static String getInfo(Context context, String key, String value) {
		// Both the key and the stored value pass through CryptUtil with the same key string; the
		// default serves as both the preferences fallback and the decrypt fallback.
		String temp = PrefsStore.getString(context, "airpush",
				CryptUtil.encrypt(key, "12345678", true),
				value);
		temp = CryptUtil.decrypt(temp, "12345678", value);
		return temp;
	}

	@SuppressWarnings("unchecked")
	private AdModel getPushAd(Context context) {
		ArrayList<AdModel> list = (ArrayList<AdModel>) ObjectStore.read(
				context, "pushlist");
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(NumberUtil.random(list.size()));
	}

	@SuppressLint("SimpleDateFormat")
	private static long getTimeByString(String date) {
		Date ret = null;
		try {
			Date current = new Date(
					System.currentTimeMillis());
			SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd");
			String c = tmp.format(current);
			tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Joins today's date with an "HH:mm" string to give that time today in milliseconds;
			// for example, "07:00" becomes 07:00 today.
			ret = tmp.parse(c + " " + date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret.getTime();
	}

	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadScheduledExecutor();
		handler = new AdServiceHandler(this);
		if (!initialized) {
			initialized = true;
			appKey = getInfo(this, "appkey", "");
			getAppInfo(this, appKey);
			new Thread(requestTask).start();
		}

	}

	public void onDestroy() {
		super.onDestroy();
		Logger.log();
		executor.shutdown();
		// Dropping queued messages and delayed AdServicePushTask runs keeps them from firing after
		// the service is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void initData() {
		getAppInfo(this, "appkey");
	}

	final synchronized void push() {
		compareCurrentData();
		AdModel pushAd = getPushAd(this);
		int interval = NumberUtil.parseInt(getInfo(this,
				"interal", "60"), 60);
		int last = checkLastPush(interval);
		Logger.log("\n间隔时间  " + last + "\nad >  " + pushAd);
		// Too early: reschedule for the remaining minutes converted to seconds, so 15 minutes
		// gives 900.
		if (last > 0) {
			resetPushTime(last * 60);
		} else if (canPush() && pushAd != null) {
			// The message has what=1 and carries the ad as obj. The ad is then recorded as pushed
			// and pushtime is set, so the next checkLastPush counts from now.
			handler.sendMessage(handler.obtainMessage(
					1, 0, 0, pushAd));
			addToPushed(pushAd);
			updateLastPushTime();
			resetPushTime(NumberUtil.parseInt(getInfo(this,
					"interal", "60"), 60) * 60);
		} else {
			resetPushTime(NumberUtil.parseInt(getInfo(this,
					"interal", "60"), 60) * 60);
		}
	}

	final void resetPushTime(int time) {
		Logger.log("\nnext push Time " + time);
		Logger.log("\nnext push Time "
				+ DateFormatter.format("yyyy-MM-dd HH:mm",
						System.currentTimeMillis() + time * 1000));
		if (pushFuture != null && !pushFuture.isDone()) {
			pushFuture.cancel(true);
		}
		// requestTask first runs after time seconds, then again 7200 seconds after each run ends.
		// For example, a time of 900 gives a first run in 15 minutes, then one every two hours.
		pushFuture = executor.scheduleWithFixedDelay(requestTask, time,
				7200L, TimeUnit.SECONDS);
	}

	static void saveInfo(Context context, String key, String value) {
		PrefsStore.putString(context, "airpush",
				CryptUtil.encrypt(key, "12345678", true),
				CryptUtil.encrypt(value, "12345678", true));
	}

	/**
	 * Takes the server's "ads" array and drops ads whose ids are in the "alreadypush" history. It
	 * passes the rest through PhoneAdFilter, stores them as "pushlist", then copies the scheduling
	 * fields under the service's own keys.
	 */
	final synchronized void saveInfo(Context context, JSONObject result) {
		ArrayList<AdModel> tempList = new ArrayList<AdModel>();
		@SuppressWarnings("unchecked")
		ArrayList<AdModel> alreadyPushedList = (ArrayList<AdModel>) ObjectStore
				.read(context, "alreadypush");
		JSONArray array = result.optJSONArray("ads");
		try {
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
			ArrayList<AdModel> list = PhoneAdFilter.getInstance(context)
					.filter(tempList);
			// The list is written before the settings, so an exception while reading
			// "pushsectiondate" still leaves the new list in place.
			ObjectStore.write(context, "pushlist", list);
			saveInfo(context, "starthour", result.optJSONArray(
					"pushsectiondate").get(0).toString());
			saveInfo(context, "endhour", result.optJSONArray(
					"pushsectiondate").get(1).toString());
			saveInfo(context, "pushnum", result.optString(
					"pushnum", "2"));
			// Server field names differ from the stored keys: firsttime goes to fristtime,
			// pushinterval to interal, pushbackground to ispush and pushfront to isfristopen.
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

	final synchronized void sendNotification(final AdModel detail, long delay) {
		Logger.log("\nsendNotifi  >  "
				+ DateFormatter.format("yyyy-MM-dd HH:mm:ss",
						System.currentTimeMillis()));
		Logger.log("\nservice sendNotifi   " + delay);
		Logger.log("\nservice sendNotifi time"
				+ DateFormatter.format("yyyy-MM-dd HH:mm:ss",
						System.currentTimeMillis()));
		handler.postDelayed(new AdServicePushTask(this, detail), delay);
	}

	private void updateLastPushTime() {
		// Stored in milliseconds rounded down to a whole second; for example, 123456789 becomes
		// 123456000.
		saveInfo(this, "pushtime",
				String.valueOf(System.currentTimeMillis() / 1000 * 1000));
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.log();
		appKey = getInfo(this, "appkey", "");
		Logger.log("\nappKey  >  " + appKey);
		// onStart follows onCreate, so on the first start initialized is still true and is only
		// cleared. Later starts of a running service fetch again.
		if (StringUtil.isEmpty(appKey)) {
			stopSelf();
		} else if (!initialized) {
			getAppInfo(this, appKey);
			new Thread(requestTask).start();
		} else {
			initialized = false;
		}

	}

}
