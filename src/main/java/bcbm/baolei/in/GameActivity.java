/*
 * Runs the game screen. onCreate builds a full-screen GameView whose thread doubles as the
 * GameBody holding game state, adds an optional banner ad, starts the ad and game services, and
 * either starts or restores the game. The menu key opens a cached options dialog whose buttons all
 * route into onClick, which dispatches to login, offers, point redemption, payment, sound and
 * vibration toggles, help and a second activity. Points follow a fixed order: enableFeature
 * initialises a platform once, claimPoints loads its balance into pendingPoints, credits gameBody
 * and then spends the same amount on the platform. Text for the screen goes through showMsgCenter
 * to messageHandler, and the back key saves state before an exit task runs.
 */
package bcbm.baolei.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.AlixDemo;
import com.quasaro.main.PushAdsManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.juzi.main.AppConnect;
import com.wiyun.game.WiGame;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class GameActivity extends Activity implements View.OnClickListener {
	/**
	 * Each char is XORed with 0x61, so applying this twice gives back the input; buildQueryString
	 * uses it before hashing.
	 */
	static String xorTransform(String input) {
		char chars[] = input.toCharArray();

		for (int i = 0; i < chars.length; i++)
			chars[i] ^= 0x61;

		return new String(chars);
	}

	/**
	 * Reads a query-style value: for s1 "a=1&b=2" and s2 "b=", the value starts after "b=" and
	 * runs to the next "&" or the end, giving "2"; with "a=" it gives "1". Returns null when s2
	 * does not occur.
	 */
	static String substringAfter(String s1, String s2) {
		int idx = s1.indexOf(s2);
		String result = null;

		if (idx == -1) // string not found
			result = null;
		else {
			int idx2 = s1.indexOf("&", idx + s2.length());
			if (idx2 == -1) // no "&" after it, take the rest of the string
				result = s1.substring(idx + s2.length(), s1.length());
			else
				result = s1.substring(idx + s2.length(), idx2);
		}
		return result;
	}

	/**
	 * Only the first call for a given feature does anything. It marks the feature in featureFlags,
	 * and for feature 5 it also creates the AppConnect instance. Later calls find the flag true
	 * and return at once.
	 */
	private void enableFeature(int feature) {
		if (featureFlags.get(feature) == null || !featureFlags.get(feature)) {
			featureFlags.put(feature, true);

			switch (feature) {
			case 5:
				AppConnect.getInstance(this);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Each char is cast to a byte, so only its low 8 bits are hashed. Returns an empty string if
	 * MD5 is unavailable.
	 */
	static String md5Hex(String message) {

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {

			e.printStackTrace();
			return "";
		}
		char chars[] = message.toCharArray();
		byte bytes[] = new byte[chars.length];
		for (int i = 0; i < chars.length; i++)
			bytes[i] = (byte) chars[i];
		byte[] b = md.digest(bytes);

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking with 255 turns a signed byte such as -1 into 255. Bytes below 16 get a
			// leading zero, so 0x0a becomes "0a" and the result is always 32 hex characters.
			int j = b[i] & 255;
			if (j < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(j));
		}
		return hexString.toString();
	}

	/**
	 * Credits the player with the platform's balance. When no balance is stored yet, it fetches
	 * one, and a reply containing "Error" or one that fails to parse leaves pendingPoints empty. A
	 * stored balance of zero is removed without crediting. Otherwise the amount is added to
	 * gameBody, removed from pendingPoints and spent on the platform, so the same points are not
	 * granted twice.
	 */
	private void claimPoints(int feature) {
		Integer points;
		synchronized (this) {
			points = pendingPoints.get(feature);
			if (points == null) {
				showMsgCenter(getString(R.string.waiting_points));
				switch (feature) {
				case 5:
					String pointString = AppConnect.getInstance(this).getPoints(this);

					if (!pointString.contains("Error")) {
						try {
							pendingPoints.put(feature, Integer.parseInt(pointString));
							// Only the platform behind the menu buttons (offerKey) pushes an
							// UPDATE_TXT message showing the current balance.
							if (feature == offerKey) {
								Message msg = new Message();
								msg.what = UPDATE_TXT;
								msg.obj = getString(R.string.current_points) + pendingPoints.get(feature);
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					break;

				default:
					break;
				}
				// wait up to 10 seconds for a stored balance to show up
				boolean found = false;
				long timeNow = System.currentTimeMillis();
				// On the first pass points is still null, so it is read from the map. If parsing
				// stored a value, containsKey is true and the second pass sets found. If nothing
				// was stored, the loop ends after one pass, and the 10-second limit bounds any
				// further passes.
				do
					if (points != null) {
						found = true;
						break;
					} else
						points = pendingPoints.get(feature);
				while (pendingPoints.containsKey(feature) && System.currentTimeMillis() <= 10000L + timeNow);
				if (!found) {
					showMsgCenter(getString(R.string.checking_points));
					return;
				}
			}
		}

		showMsgCenter(getString(R.string.you_have) + points);
		if (points == 0) {
			pendingPoints.remove(feature);
			return;
		}
		gameBody.addHold(points);
		pendingPoints.remove(feature);
		switch (feature) {
		case 5:
			AppConnect.getInstance(this).spendPoints(points, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Only feature 5 has an offer wall; other ids do nothing.
	 */
	private void showOffers(int feature) {
		switch (feature) {
		case 5:
			AppConnect.getInstance(this).showOffers(this);
		default:
			break;
		}
	}

	GameView gameView;
	boolean wiGameEnabled = true;
	private GameLoop gameThread;

	public static GameActivity instance;

	Toast toast;

	public static final int UPDATE_TXT = 0;

	public static final int SHOW_TOAST = 1;

	public GameBody gameBody;

	ProgressDialog progressDialog;

	AlertDialog dialog;

	final int msgWhatUpdate = 3;

	final int msgWhatAlert = 4;

	UpdateChecker scoreRequest;

	Button vibrateButton;
	Button soundButton;

	/**
	 * Controls whether help item 10 lists the extra offer entry.
	 */
	static boolean moreOffersEnabled = false;

	boolean payEnabled = true;

	boolean expired = true;
	boolean moreEnabled = true;

	boolean pointsEnabled = true;

	TextView infoText;

	boolean localeDetected = false;

	boolean resultFlag = false;

	boolean cnLocale = true;

	boolean adEnabled = true;

	boolean debugFlag = false;

	/**
	 * Platform id used by the fixed offers and points buttons and by the points setup in onCreate.
	 */
	private int offerKey = 5;

	/**
	 * Maps generated button ids to platform ids: button id minus 2012 (offer buttons) or minus
	 * 3012 (points buttons) is the index into this list.
	 */
	ArrayList<Integer> activeIds = new ArrayList<Integer>();

	/** 记录各积分平台是否已初始化 */
	HashMap<Integer, Boolean> featureFlags = new HashMap<Integer, Boolean>();
	/** 存储积分数值的关联数组 */
	HashMap<Integer, Integer> pendingPoints = new HashMap<Integer, Integer>();

	int versionCode = 0;

	String versionName = "";

	String androidIdKey = "android_id";
	String phoneKey = "phone";
	String androidId;
	String deviceId;
	long toastTime;

	final Handler messageHandler = new GameHandler(this);

	LinearLayout adContainer;

	public static long lastAdClickTime;

	/**
	 * Fills the version fields and the two device identifiers used by buildQueryString. "phone" is
	 * the telephony service name, and only a missing package is caught.
	 */
	final void loadDeviceInfo() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			androidId = Settings.Secure.getString(this.getContentResolver(), androidIdKey);
			TelephonyManager tm = (TelephonyManager) getSystemService(phoneKey);
			deviceId = tm.getDeviceId();
			return;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();

			return;
		}

	}

	/**
	 * Build the query string with android id, device id, model, version,
	 * source and phone number, signed with an md5 signature
	 * 
	 * @return query string with extra fields
	 */
	final String buildQueryString() {
		// Each identifier falls back to the other, so when only one is available both fields carry
		// it. If both are null, both stay null.
		if (androidId == null) {
			androidId = deviceId;
		}
		if (deviceId == null) {
			deviceId = androidId;
		}
		String phoneNumber = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();

		String extraInfo = "&model=" + Build.MODEL;

		extraInfo += "&versionCode=" + versionCode + "&versionName=" + versionName;
		String src = getResources().getString(R.string.source);

		String query = "adi=" + androidId + "&did=" + deviceId + extraInfo + "&src=" + src + "&phone=" + phoneNumber;
		// Plus signs and spaces are changed to underscores before signing, so the signature covers
		// the exact text that is sent.
		query = replaceAll(query, "+", "_");
		query = replaceAll(query, " ", "_");
		// The signature is the MD5 hex of the XOR-transformed query plus the suffix "bl", and it
		// is appended as the last field.
		query = query + "&sig=" + md5Hex(xorTransform(query + "bl"));

		return query;
	}

	/**
	 * Sends the same score query as submitScore, with "&login=true" added and forceUpdate off. Any
	 * failure is only printed.
	 */
	final void startLogin() {
		try {
			scoreRequest = new UpdateChecker(this, true);
			scoreRequest.forceUpdate = false;

			scoreRequest.postBody = gameBody.buildScoreQuery();
			scoreRequest.postBody += "&login=true";
			scoreRequest.checkVersion();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	final void showAlert(final String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setCancelable(false).setNegativeButton(R.string.ok, null)
				.show();
	}

	/**
	 * The dialog is built once and reused, so the visibility of the more, points and pay buttons
	 * reflects the flags at the first call only. The vibration and sound labels are refreshed on
	 * every call from gameBody.
	 */
	final void showMenuDialog() {
		if (dialog == null) {
			View view = getLayoutInflater().inflate(R.layout.options_view, null);

			Button loginButton = (Button) view.findViewById(R.id.login_btn);
			Button offersButton = (Button) view.findViewById(R.id.offers_btn);
			Button pointsButton = (Button) view.findViewById(R.id.points_btn);
			Button payButton = (Button) view.findViewById(R.id.pay_btn);
			Button infoButton = (Button) view.findViewById(R.id.info_btn);
			Button closeButton = (Button) view.findViewById(R.id.close_btn);
			Button moreButton = (Button) view.findViewById(R.id.more_btn);
			vibrateButton = (Button) view.findViewById(R.id.disVib_btn);
			soundButton = (Button) view.findViewById(R.id.disSnd_btn);
			infoText = (TextView) view.findViewById(R.id.info_text);

			if (!moreEnabled) {
				moreButton.setVisibility(View.INVISIBLE);
			}

			if (!pointsEnabled) {
				pointsButton.setVisibility(View.INVISIBLE);
				offersButton.setVisibility(View.INVISIBLE);
				infoText.setVisibility(View.INVISIBLE);
			}

			if (!payEnabled) {
				payButton.setVisibility(View.INVISIBLE);
			}
			moreButton.setOnClickListener(this);
			loginButton.setOnClickListener(this);
			offersButton.setOnClickListener(this);
			pointsButton.setOnClickListener(this);
			payButton.setOnClickListener(this);
			infoButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			vibrateButton.setOnClickListener(this);
			soundButton.setOnClickListener(this);
			dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(R.string.back_game, null).show();
		} else
			dialog.show();
		if (gameBody.vibOff)
			vibrateButton.setText(R.string.vibrate);
		else
			vibrateButton.setText(R.string.quiet);
		if (gameBody.sndOff)
			soundButton.setText(R.string.sound);
		else
			soundButton.setText(R.string.no_sound);
	}

	/**
	 * Shows msg only when no toast exists yet, or when at least 1000 ms have passed since
	 * toastTime.
	 */
	final void showMessageThrottled(String msg) {
		if ((toast == null || System.currentTimeMillis() >= 1000L + toastTime))
			showMsgCenter(msg);
	}

	/**
	 * Returns null if opening the preferences file throws.
	 */
	final SharedPreferences getPrefs() {
		SharedPreferences prefs = null;
		try {
			prefs = getSharedPreferences("net.bcgame.fruitslot", MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prefs;
	}

	public String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		// Gives language and country joined by a hyphen, for example "zh-CN".
		String code = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
		return code;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			switch (((Button) v).getId()) {
			case R.id.login_btn:
				if (wiGameEnabled) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.check_net_and_wait));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.show();
					LoginTask loginTask = new LoginTask(this);
					loginTask.start();
				}

				break;
			case R.id.offers_btn:
				showOffers(offerKey);
				break;
			case R.id.points_btn:
				// claimPoints locks this activity again; Java locks are reentrant, so the nested
				// lock does not block.
				synchronized (this) {
					claimPoints(offerKey);

				}
				break;
			case R.id.pay_btn:
				Intent intent = new Intent();
				intent.setClass(GameActivity.this, AlixDemo.class);
				GameActivity.this.startActivity(intent);
				break;
			case R.id.close_btn:
				break;
			case R.id.disVib_btn:
				// Each toggle flips the gameBody flag, stores it with saveBoolean and updates the
				// label to name the opposite action.
				gameBody.vibOff = !gameBody.vibOff;
				GameBody.saveBoolean("disVib", gameBody.vibOff);
				if (gameBody.vibOff)
					vibrateButton.setText(R.string.vibrate);
				else
					vibrateButton.setText(R.string.quiet);
				break;
			case R.id.disSnd_btn:
				gameBody.sndOff = !gameBody.sndOff;
				GameBody.saveBoolean("disSnd", gameBody.sndOff);
				if (gameBody.sndOff)
					soundButton.setText(R.string.sound);
				else
					soundButton.setText(R.string.no_sound);
				break;
			case R.id.info_btn:
				this.showDialog(10);
				break;
			case R.id.more_btn:
				Intent intent2 = new Intent();
				intent2.setClass(GameActivity.this, MoreActivity.class);
				GameActivity.this.startActivity(intent2);
				break;
			default:

				// Generated ids below 3012 are offer buttons, and the rest are points buttons. For
				// example, id 2013 opens offers for activeIds index 1, and id 3013 claims points
				// for that same index. Each branch first makes sure the platform is initialised.
				if (((Button) v).getId() < 3012) {

					enableFeature(activeIds.get(((Button) v).getId() - 2012));
					showOffers(activeIds.get(((Button) v).getId() - 2012));
					break;
				}
				enableFeature(activeIds.get(((Button) v).getId() - 3012));
				claimPoints(activeIds.get(((Button) v).getId() - 3012));

				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		instance = this;

		if (!localeDetected) {
			Locale locale = getResources().getConfiguration().locale;
			String country = locale.getCountry();

			if (country.equals("CN")) {
				adEnabled = false;
				cnLocale = true;
			} else {
				adEnabled = true;
				cnLocale = false;
			}
			adEnabled = true;
			cnLocale = false;

		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_wait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();

		if (wiGameEnabled) {
			WiGame.init(this, "YOUR_WIGAME_APP_KEY", "YOUR_WIGAME_SECRET_KEY", "1.0", false);
		}

		PushAdsManager.getInit().receivePushMessage(this, "YOUR_QUASARO_APP_ID", true, true);

		if (gameView == null) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float dpi = dm.density;
			// The bar height is a tenth of the screen height, clamped to 50 to 64 dp. At 800 px
			// and density 1.5 the range is 75 to 96 px, so it stays 80. At 480 px and density 1.0
			// it rises to 50. The game panel gets the remaining height.
			GameBody.statusBarHeight = dm.heightPixels / 10;
			if (GameBody.statusBarHeight > 64 * dpi) {
				GameBody.statusBarHeight = (int) (64 * dpi);
			}
			if (GameBody.statusBarHeight < 50 * dpi) {
				GameBody.statusBarHeight = (int) (50 * dpi);
			}
			gameView = new GameView(this);

			gameThread = gameView.getThread();
			// The loop thread is also the GameBody, so both fields refer to one object.
			gameBody = (GameBody) gameThread;
			gameView.setTextView(new TextView(this));

			adContainer = (LinearLayout) findViewById(R.id.adContainer);

			LinearLayout gamePanel = (LinearLayout) findViewById(R.id.gamePanel);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels
					- GameBody.statusBarHeight);
			lp.leftMargin = 0;
			lp.topMargin = 0;
			gamePanel.addView(gameView, lp);

			if (adEnabled) {

				// Create the adView
				AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

				// Add the adView to it
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				adContainer.addView(adView, lp2);

				// Initiate a generic request to load it with an ad
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			}

			// A null bundle means a fresh launch, so a new game starts; otherwise the state saved
			// in onSaveInstanceState is restored.
			if (bundle == null) {
				gameThread.startGame();
				Log.w(getClass().getName(), "SIS is null");
			} else {
				gameThread.restoreState();
				Log.w(getClass().getName(), "SIS is nonnull");
			}

		}
		StartupTask startupTask = new StartupTask(this);
		startupTask.start();

		expired = false;

		// expired becomes true only once today is after the date in expired_date. A parse failure
		// keeps it false.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d1 = df.parse(getString(R.string.expired_date));
			Date today = new Date();
			expired = today.compareTo(d1) > 0;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The points features, and setting up the offer platform, depend on that date check.
		pointsEnabled = expired;

		if (pointsEnabled) {
			activeIds.clear();
			enableFeature(offerKey);
		}
		showMsgCenter((getString(R.string.welcome_to_play_and_good_luck)));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case 10:
			String info = getString(R.string.help_info1);
			info = info + getString(R.string.help_info2);
			// Help items are numbered in order. Each optional item that is included takes the next
			// number, so the later numbers shift when points or pay are off.
			int index = 1;
			if (pointsEnabled) {
				info += "  " + (index++) + getString(R.string.help_info7);
			}
			if (payEnabled) {
				info += "  " + (index++) + getString(R.string.help_pay_info);
			}
			info += "  " + (index++) + getString(R.string.help_info3);
			if (moreOffersEnabled) {
				info += "  " + (index++) + getString(R.string.help_info2_1) + 3000 + getString(R.string.help_info4) + 5 + getString(R.string.help_info5) + "\n";
			}
			info += "  " + (index++) + getString(R.string.help_info2_1) + 150 + getString(R.string.help_info6) + 10 + getString(R.string.help_info5) + "\n";

			info += androidId + "  " + deviceId;

			builder.setTitle(R.string.help).setMessage(info).setCancelable(false).setPositiveButton(R.string.ok, null);
			break;
		case 5:
			builder.setMessage(R.string.quit_confirm).setCancelable(false);
			builder.setPositiveButton(R.string.yes, new ExitConfirmListener(this));
			builder.setNegativeButton(R.string.no, new ExitCancelListener(this));
			break;
		case 9:
			builder.setMessage("现在开始下载更新包吗?").setCancelable(false);
			builder.setPositiveButton(R.string.yes, new DownloadConfirmListener(this));
			builder.setNegativeButton(R.string.no, new DownloadCancelListener(this));
			break;

		case 6:
			builder.setTitle(R.string.request_now).setMessage(R.string.request_info).setCancelable(false);
			builder.setPositiveButton(R.string.update_now, new RequiredUpdateListener(this));

			break;
		case 7:
			builder.setTitle(R.string.warning).setMessage(R.string.no_network_communication).setCancelable(false);
			builder.setPositiveButton(R.string.ok, new NoNetworkListener(this));
			break;
		default:
			break;
		}
		alert = builder.create();
		return alert;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(getClass().getName(), "onDestroy");

		if (dialog != null)
			dialog.dismiss();
		// The loop is stopped first and AppConnect is finalised for each active platform. The join
		// is then retried until it completes without an interrupt, so the activity finishes only
		// after the game thread has ended.
		gameThread.setRunning(false);
		for (Iterator<Integer> it = activeIds.iterator(); it.hasNext();) {
			int id = it.next();

			switch (id) {
			case 5:
				AppConnect.getInstance(this).finalize();
				break;
			default:
				break;
			}
		}

		boolean retry = true;

		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Every key goes to the game view first. Back and menu are then consumed here, and all
		// other keys go to the default handling.
		gameView.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.saving_data_and_exit));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// State is saved on this thread before the exit task starts, while a non-cancellable
			// progress dialog blocks input.
			gameBody.saveAll();
			ExitTask exitThread = new ExitTask(this);
			exitThread.start();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenuDialog();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST || item.getItemId() == Menu.FIRST + 1) {
		} else if (item.getItemId() == Menu.FIRST + 2) {
			Intent intent = new Intent();
			intent.setClass(GameActivity.this, AlixDemo.class);
			GameActivity.this.startActivity(intent);
		} else {

			item.getItemId();

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (gameView != null)
			gameView.getThread().resumeGame();

	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Game state is saved through the loop thread, not into outstate.
		if (gameThread != null)
			gameThread.saveState();
		Log.w(getClass().getName(), "SIS called");

	}

	/**
	 * Text is posted to messageHandler as a SHOW_TOAST message, so callers never touch the toast
	 * directly.
	 */
	public void showMsgCenter(String string) {
		Message msg = new Message();
		msg.what = SHOW_TOAST;
		msg.obj = string;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Replaces literal text rather than a regular expression. For example, "a+b+c" with "+" and
	 * "_" gives "a_b_c", and text without target comes back unchanged.
	 */
	public static String replaceAll(String source, String target, String replacement) {
		int length = target.length();
		int p = source.indexOf(target);
		if (p != -1) {
			StringBuffer buf = new StringBuffer();
			buf.append(source.substring(0, p));
			while (p != -1) {
				buf.append(replacement);
				int p1 = p;
				// The next search starts after the match just replaced, so replacement text is
				// never scanned again.
				p = source.indexOf(target, p + length);
				if (p == -1) {
					buf.append(source.substring(p1 + length));
				} else {
					buf.append(source.substring(p1 + length, p));
				}
			}
			source = buf.toString();
		}
		return source;
	}

	/**
	 * The caller's flag goes to the UpdateChecker constructor and decides whether the network
	 * notice is shown; the request's own forceUpdate field is set to true. Failures are only
	 * printed.
	 */
	public void submitScore(boolean forceUpdate) {
		try {
			UpdateChecker request = new UpdateChecker(this, forceUpdate);
			request.postBody = gameBody.buildScoreQuery();

			request.forceUpdate = true;
			request.checkVersion();
			if (forceUpdate)
				showMessageThrottled(getString(R.string.network_issue));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
