package com.wiyun.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.wiyun.game.model.json.ChallengeResult;
import com.wiyun.game.model.json.UserProfile;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.support.NetworkListener;
import com.wiyun.game.support.ProxySettings;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game-service client's entry point: its state, the session, and the
 * messages its threads post to the main thread.
 */
public class WiGame {

	/** How a purchase ended. */
	public enum IAPErrorCode {
		E_OK, E_CANCELLED, E_GENERAL, E_NO_PRODUCT
	}

	static boolean initialized;
	static Handler handler;
	static Context context;
	static Context appContext;
	static Context fallbackContext;
	static Activity foregroundActivity;
	static UserProfile user = new UserProfile();
	static ArrayList<UserProfile> boundUsers;
	static ArrayList snsChannels;
	static int lastAppPendingChallengeCount;
	static int lastPendingFriendCount;
	static int lastUnreadMessageCount;
	static int lastNoticeCount;
	static long lastUserInfoTime;
	static boolean remoteEnabled;
	static boolean offlineEnabled = true;
	static boolean suppressWelcome;
	static boolean suppressLoginMessages;
	static boolean suppressScoreNotice;
	static boolean pendingToastDisabled;
	static List<AchievementRecord> pendingAchievements = new ArrayList<AchievementRecord>();
	static ChallengeResult pendingChallenge;
	static String upgradeVersion;
	static String upgradeUrl;
	static ImageLoader imageCache;
	static File imageCacheDir;
	/**
	 * DisplayMetrics.densityDpi exists from API level 4.
	 */
	static boolean densitySupported = Build.VERSION.SDK_INT >= 4;
	static LocationListener locationListener;
	static boolean fullScreen;
	/**
	 * Unspecified until the game sets it; SingleListActivity screens that fix orientation apply
	 * it.
	 */
	static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	static String coinName = "WiCoin";
	static String appVersion;
	static WiGameAppClient.HowToHandleEvent userClickHandling = WiGameAppClient.HowToHandleEvent.WIGAME_PROCESS;

	private static boolean sandboxMode;
	private static String sessionKey;
	private static boolean loggingIn;
	private static boolean hideWelcomeBackToast;
	private static boolean configChecked;
	private static boolean boundUsersChecked;
	private static JSONObject config;
	/**
	 * Keyed by the call id as a string, and guarded by its own lock.
	 */
	private static final Map<String, ScoreRecord> pendingScores = new HashMap<String, ScoreRecord>();

	/**
	 * Starts the client for the game's activity: the main-thread handler, the
	 * event dispatch with the response bookkeeping first, the network, images
	 * and location, the stats ping, and the app config that begins the login.
	 */
	public static void init(Context ctx, String appKey, String secretKey, String appVersion, boolean sandboxMode) {
		context = ctx;
		appContext = ctx.getApplicationContext();
		fallbackContext = appContext;
		WiGame.appVersion = appVersion;
		WiGame.sandboxMode = sandboxMode;
		DeviceInfo.init(ctx, appKey, secretKey);
		// The session is cleared first, so a second init starts logged out.
		clearLogin();
		boundUsers = null;
		boundUsersChecked = false;
		configChecked = false;
		// Bound to the main looper, so messages run on the main thread whichever thread called
		// init.
		handler = new MessageHandler(Looper.getMainLooper());
		imageCacheDir = new File(appContext.getCacheDir(), "wigame_images");
		imageCacheDir.mkdirs();
		imageCache = new ImageLoader(appContext);
		imageCache.start();
		locationListener = new UserLocationListener();
		// Posted to the main thread, which has the looper that location updates are delivered on.
		handler.post(new NetworkLocationRequester());
		handler.post(new GpsLocationRequester());
		ProxySettings.init(appContext, new NetworkListener() {
			public void onConnected() {
			}

			public void onDisconnected() {
			}
		});
		IntentFilter removed = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" URI; without this data scheme the filter matches
		// none.
		removed.addDataScheme("package");
		appContext.registerReceiver(new PackageChangeReceiver(), removed);
		// Clears old listeners, so a second init does not add a second ResponseHandler.
		EventHub.getInstance().clearListeners();
		// The response bookkeeping goes in first, as the primary listener.
		EventHub.getInstance().addPrimaryListener(new ResponseHandler());
		// The hub is started only once per process; later inits reuse it.
		if (!initialized) {
			EventHub.getInstance().start();
		}
		initialized = true;
		NetworkUtil.startRequest(appContext, appKey);
		// Comes last; the config answer leads on to continueStartup and the login.
		ApiClient.getAppConfig();
	}

	static Context getContext() {
		return context;
	}

	/** The activity in front, or the game's. */
	static Context getCurrentContext() {
		return foregroundActivity != null ? foregroundActivity : context;
	}

	static Handler getHandler() {
		return handler;
	}

	private static void toast(String name, Object... args) {
		Context ctx = getCurrentContext();
		// Before init there is no context, and the toast is skipped.
		if (ctx != null) {
			// The named string is a format; e.g. the welcome text gets the player's name.
			Toast.makeText(ctx, String.format(ResourceLookup.getString(name), args), Toast.LENGTH_SHORT).show();
		}
	}

	/** The main thread's part of the client's work. */
	static void processMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (!hideWelcomeBackToast) {
				toast("wy_toast_welcome_back_x", getMyName());
			}
			break;
		case 2:
			toast("wy_toast_login_failed");
			break;
		case 4:
			toast("wy_toast_challenge_result_sent");
			break;
		case 5:
			toast("wy_toast_challenge_result_cached");
			break;
		case 6:
			ApiClient.heartBeat();
			break;
		case 7:
			// totalCount holds the rank here.
			toast("wy_label_your_today_rank_is_x", ((ApiResponse) msg.obj).totalCount);
			break;
		case 8:
			toast("wy_label_your_score_cached");
			break;
		case 11:
			ImageHelper.hideWithDefaultAnimation((View) msg.obj);
			break;
		case 13:
			toast("wy_toast_update_required");
			break;
		case 15:
			ApiClient.getUserInfo(getMyId());
			break;
		case 1033:
			ApiClient.bindByUsername("", "M", true);
			break;
		default:
			break;
		}
	}

	static String getSessionKey() {
		return sessionKey;
	}

	static void setSessionKey(String key) {
		sessionKey = key;
	}

	/** The current player's id, "" when there is none. */
	static String getMyId() {
		// Never null: "" marks no player, the uid ScoreDatabase.resetUid looks for.
		return user.getId() == null ? "" : user.getId();
	}

	static void setMyId(String id) {
		user.setUserId(id);
	}

	static String getMyName() {
		return user.getName() == null ? "" : user.getName();
	}

	static void setMyName(String name) {
		user.setUsername(name);
	}

	static UserProfile getCurrentUser() {
		return user;
	}

	/** The current player's info has arrived since the login. */
	static boolean hasUserInfo() {
		// 0 after clearLogin, so this stays false until the info arrives again.
		return lastUserInfoTime > 0;
	}

	/** There is a session. */
	static boolean isLoggedIn() {
		// Both null and "" mean no session.
		return !TextUtils.isEmpty(sessionKey);
	}

	static boolean isLoggingIn() {
		return loggingIn;
	}

	static void setLoggingIn(boolean value) {
		loggingIn = value;
	}

	static void setHideWelcomeBackToast(boolean value) {
		hideWelcomeBackToast = value;
	}

	static String getCookieUserId() {
		return getMyId();
	}

	/** Forgets the session and the player. */
	static void clearLogin() {
		sessionKey = null;
		loggingIn = false;
		lastUserInfoTime = 0;
		// Replaced rather than cleared, so code holding the old profile keeps the old player's
		// data.
		user = new UserProfile();
	}

	static void notifyForbidden() {
		// Posted, so any thread may call it.
		handler.post(new Runnable() {
			public void run() {
				toast("wy_toast_account_forbidden");
			}
		});
	}

	static void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}

	/** Ends the session of a player that was unbound from this device. */
	static void exitSession() {
		clearLogin();
		// Lets the bound accounts be checked again at the next continueStartup.
		boundUsersChecked = false;
	}

	/** Starts over after a reset: no session, and the bookkeeping listens again. */
	static void resetSession() {
		exitSession();
		// The bookkeeping is added again as a primary listener.
		EventHub.getInstance().addPrimaryListener(new ResponseHandler());
	}

	static void setConfig(JSONObject value) {
		config = value;
	}

	/** Shows the pending-items toast, on the main thread, with a button that opens the matching page. */
	static void showPendingToast(final Context ctx) {
		handler.post(new Runnable() {
			public void run() {
				showPendingToastNow(ctx);
			}
		});
	}

	private static void showPendingToastNow(Context ctx) {
		int type;
		String text;
		// Only the first nonzero kind is shown, in this order: challenges, friends, messages,
		// notices.
		if (user.getAppPendingChallengeCount() > 0) {
			type = 1;
			text = String.format(ResourceLookup.getString("wy_toast_x_pending_challenges"), user.getAppPendingChallengeCount());
		} else if (user.getPendingFriendCount() > 0) {
			type = 2;
			text = String.format(ResourceLookup.getString("wy_toast_x_pending_friends"), user.getPendingFriendCount());
		} else if (user.getUnreadMessageCount() > 0) {
			type = 3;
			text = String.format(ResourceLookup.getString("wy_toast_x_unread_messages"), user.getUnreadMessageCount());
		} else if (user.getNoticeCount() > 0) {
			type = 4;
			text = String.format(ResourceLookup.getString("wy_toast_x_notices"), user.getNoticeCount());
		} else {
			// Nothing pending means no toast.
			return;
		}
		// type 1 to 4 tells the click listener which page to open.
		ImageHelper.showChallengeToast(ctx, text, ResourceLookup.findAnimId("wy_toast_enter"),
				new ChallengeClickListener(type), ResourceLookup.findViewId("wy_b_show_challenge"),
				ResourceLookup.findViewId("wy_b_challenge_later"));
	}

	/** The score record sent with the given call id. */
	static ScoreRecord findScoreRecord(String callId) {
		synchronized (pendingScores) {
			// Removed when found, so each record is returned once; a second lookup gives null.
			return pendingScores.remove(callId);
		}
	}

	static AchievementRecord findAchievement(String achId) {
		synchronized (pendingAchievements) {
			for (AchievementRecord a : pendingAchievements) {
				// The first match is returned and stays in the list.
				if (a.achId.equals(achId)) {
					return a;
				}
			}
		}
		return null;
	}

	/** After a login: open screens show the new session. */
	static void afterLogin() {
		sendBroadcast(new Intent("com.wiyun.game.RELOAD"));
	}

	static void configAnswered() {
		configChecked = true;
	}

	/** Goes on with the start-up: after the app config, the accounts bound to this device. */
	static void continueStartup() {
		// Bound accounts are checked only after the config answer, and once until exitSession
		// resets the flag.
		if (configChecked && !boundUsersChecked) {
			ApiClient.checkBoundUsers();
		}
	}

	static void boundUsersDone() {
		boundUsersChecked = true;
	}

	/** The current player's info changed: the screens read it from user when they draw. */
	static void userInfoChanged() {
	}

	static void challengeResultDone() {
		pendingChallenge = null;
	}

	static boolean isSandboxMode() {
		return sandboxMode;
	}

	static boolean isOversea() {
		return false;
	}

	static boolean hasChannel() {
		return !TextUtils.isEmpty(getChannel());
	}

	/** The distribution channel, "" when none. */
	static String getChannel() {
		return "";
	}

	static String getBrand() {
		return Build.BRAND;
	}

	static String getDeviceModel() {
		return Build.MODEL;
	}

	static int getDensityDpi() {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	static double getLatitude() {
		return DeviceInfo.getLatitude();
	}

	static double getLongitude() {
		return DeviceInfo.getLongitude();
	}

	/** A new fix is sent once there is a session. */
	static void onLocationUpdated() {
		if (isLoggedIn()) {
			ApiClient.updateLocation(getLatitude(), getLongitude());
		}
	}

	/** Toasts show at the top. */
	static int getToastSide() {
		return 0;
	}

	static Bitmap loadBitmap(String name, String url, int fallbackResId) {
		return imageCache.loadBitmap(name, url, fallbackResId);
	}

	/** The login screens are done: the game has a player. */
	static void onLoginCompleted() {
		handler.sendEmptyMessage(1000);
	}

	static void onLoginCancelled() {
		handler.sendEmptyMessage(1001);
	}

	/** A login the game requires was cancelled: the game ends. */
	static void handleForcedCancel() {
		onLoginCancelled();
		// Finished only when the game's context is an activity.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	static void notifyUserClicked(String userId) {
		handler.sendMessage(handler.obtainMessage(1049, userId));
	}

	static WiGameAppClient.HowToHandleEvent getUserClickHandling(String userId) {
		return userClickHandling;
	}

	static boolean isAvoidOpenDashboard(String userId) {
		return false;
	}

	private static void openHome(int tab) {
		Intent intent = new Intent(getCurrentContext(), Home.class);
		intent.putExtra("tab", tab);
		// The current context may be the game's non-activity context, which needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getCurrentContext().startActivity(intent);
	}

	static void openPendingChallenges() {
		openHome(Home.TAB_CHALLENGES);
	}

	static void openPendingFriends() {
		openHome(Home.TAB_FRIENDS);
	}

	static void openUnreadMessages() {
		openHome(Home.TAB_MESSAGES);
	}

	static void openUnreadNotices() {
		openHome(Home.TAB_NOTICES);
	}

	static void openMyProfile() {
		openHome(Home.TAB_PROFILE);
	}

	/** Drops the images kept in memory and the downloads not started. */
	static void releaseResources() {
		imageCache.cancelDownloads();
	}

	static void startMironix(String wicoins, String buttonId, String echo) {
		Intent intent = new Intent(getCurrentContext(), Mironix.class);
		intent.putExtra("wicoins", wicoins);
		intent.putExtra("button_id", buttonId);
		intent.putExtra("app_sec", echo);
		getCurrentContext().startActivity(intent);
	}

	private static ScoreRecord scoreRecord(String leaderboardId, int score, byte[] blob) {
		ScoreRecord record = new ScoreRecord();
		record.uid = getMyId();
		record.leaderboardId = leaderboardId;
		record.score = score;
		// Wall-clock milliseconds.
		record.createTime = System.currentTimeMillis();
		record.latitude = getLatitude();
		record.longitude = getLongitude();
		record.blob = blob;
		return record;
	}

	/** Sends a score; the record is kept until the answer says whether to send it again. */
	static long submitScore(String leaderboardId, int score, byte[] blob, String extValue) {
		ScoreRecord record = scoreRecord(leaderboardId, score, blob);
		// The lock is held over the send and the put, so the answer's findScoreRecord can't run
		// between them and miss the record.
		synchronized (pendingScores) {
			long callId = ApiClient.submitScore(leaderboardId, score, blob, extValue, record.latitude, record.longitude);
			pendingScores.put(String.valueOf(callId), record);
			return callId;
		}
	}

	/** Keeps a score to be sent after the next login. */
	static void cacheScore(String leaderboardId, int score, byte[] blob) {
		// Before a login uid is "", and resetUid later gives these rows to the player.
		ScoreDatabase.saveScoreRecord(scoreRecord(leaderboardId, score, blob));
	}

	/**
	 * Reports an achievement of the game; it is kept until the server has it,
	 * and sent after the next login when there is no session.
	 */
	public static void unlockAchievement(String achId) {
		AchievementRecord record = new AchievementRecord();
		record.uid = getMyId();
		record.achId = achId;
		record.updateTime = System.currentTimeMillis();
		if (!isLoggedIn()) {
			// Without a session it goes to the local store, not to the pending list.
			ScoreDatabase.saveAchievement(record);
			return;
		}
		synchronized (pendingAchievements) {
			// Added before the send, so the answer's findAchievement finds it.
			pendingAchievements.add(record);
		}
		ApiClient.unlockAchievement(achId);
	}
}
