package com.quasaro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.quasaro.model.AdModel;
import com.quasaro.util.file.FileUtil;
import com.quasaro.util.file.ObjectStore;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.PushAdsHost;
import stub.StubServer;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class PushAdsTest {

	private Application app;
	private PushAdsHost host;
	private ServiceController<AdService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		host = PushAdsHost.on(StubServer.start());
		// Each test starts with no ads and no recorded impressions.
		host.ads.clear();
		host.impressions.clear();
		// A window of the whole day, two pushes a day, a first push after 5 s and a 60-minute
		// interval.
		host.start = "00:00";
		host.end = "24:00";
		host.pushnum = "2";
		host.firsttime = "5";
		host.interval = "60";
		host.background = "0";
		host.addAd(1, "Ad one", "Play one", "com.example.one");
	}

	@After
	public void tearDown() {
		// Only the tests that build the service set it.
		if (service != null) {
			service.destroy();
		}
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@SuppressWarnings("unchecked")
	private List<AdModel> stored(String name) {
		// Null until that list is written.
		return (List<AdModel>) ObjectStore.read(app, name);
	}

	@Test
	public void frontPushShowsOneAdAfterTheFirstTimeDelayWithinTheDailyLimit() throws Exception {
		host.pushnum = "1";
		PushAdsManager.getInit().receivePushMessage(app, "KEY", true, true);
		// Waits for the fetch to store its lists.
		Await.until(() -> stored("alreadypush") != null);
		assertEquals(1, stored("pushlist").get(0).getId());
		assertEquals("1", PushAdsManager.getInfo(app, "pushnum", "?"));
		// Settings are kept under transformed keys, so the plain name is not in the prefs.
		assertFalse(app.getSharedPreferences("airpush", 0).getAll().containsKey("pushnum"));
		// Nothing shows before the 5 s first-push delay.
		assertTrue(notifications().isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, notifications().size());
		assertEquals("Ad one", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("1", PushAdsManager.getInfo(app, "already_push_num", "0"));

		// the day's one push is used: a later start fetches nothing and shows nothing
		int fetches = StubServer.start().requests(PushAdsHost.HOST, "/init").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		PushAdsManager.getInit().receivePushMessage(app, "KEY", true, true);
		PushAdsManager.getInit().frontPush(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(fetches, StubServer.start().requests(PushAdsHost.HOST, "/init").size());
		assertEquals(1, notifications().size());

		// with pushes left and no first-push delay, a start inside the push interval (60 minutes)
		// fetches nothing either
		PushAdsManager.saveInfo(app, "pushnum", "2");
		PushAdsManager.saveInfo(app, "fristtime", "0");
		String pushed = PushAdsManager.getInfo(app, "pushtime", "0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		PushAdsManager.getInit().receivePushMessage(app, "KEY", true, true);
		// An unchanged pushtime shows that no push happened.
		assertEquals(pushed, PushAdsManager.getInfo(app, "pushtime", "0"));
	}

	@Test
	public void theHandOverBroadcastStartsTheServiceWhichPushesInsideItsSchedule() throws Exception {
		host.interval = "1";
		// With the second argument false, the work is handed to AdService.
		PushAdsManager.getInit().receivePushMessage(app, "KEY", false, true);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AdService.class.getName(), started.getComponent().getClassName());
		// The hand-over stores sdkispush as 0, which a restart on a network change requires.
		assertEquals("0", PushAdsManager.getInfo(app, "sdkispush", "?"));

		service = Robolectric.buildService(AdService.class, started).create();
		Await.until(() -> notifications().size() == 1);
		assertEquals("KEY", service.get().appKey);
		assertEquals("1", PushAdsManager.getInfo(app, "already_push_num", "0"));
		assertEquals(1, stored("alreadypush").size());
	}

	@Test
	public void aConnectivityChangeRestartsTheServiceOnlyWhenNobodyPushes() {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		PushAdsManager.saveInfo(app, "ispush", "0");
		PushAdsManager.saveInfo(app, "sdkispush", "0");
		new AdReceiver().onReceive(app, change);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AdService.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("changenet", -1));

		// Once sdkispush is 1, the receiver starts nothing.
		PushAdsManager.saveInfo(app, "sdkispush", "1");
		new AdReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(shadowOf(app).getNextStartedService());
	}

	private Intent adIntent() throws Exception {
		// The first ad serves as the page's entity, together with the app key.
		return new Intent(app, WebViewActivity.class)
				.putExtra("adentity", new AdModel(host.ads.get(0)))
				.putExtra("appkey", "KEY");
	}

	@Test
	public void theAdPageLoadsNotifiesAndSendsTheImpression() throws Exception {
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, adIntent()).setup();
		WebViewActivity activity = controller.get();
		assertEquals(host.ads.get(0).getString("url"), shadowOf(activity.webView).getLastLoadedUrl());
		assertEquals(1, notifications().size());
		// The notification clears itself when tapped.
		assertTrue((notifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Await.until(() -> host.impressions.contains("1"));
		// An online load shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// coming back to the screen keeps its page
		WebView page = activity.webView;
		// A full stop and restart must neither build a new WebView nor notify again.
		controller.pause().stop().restart().start().resume();
		assertEquals(page, activity.webView);
		assertEquals(1, notifications().size());

		// without an ad there is nothing to show
		assertTrue(Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get().isFinishing());
	}

	@Test
	public void theAdPageOfflineShowsTheNoNetworkDialog() throws Exception {
		// No active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WebViewActivity.class, adIntent()).setup();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("当前无网络，请先连接网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theBridgeDownloadsTheApkAnswersIsInstallAndCloses() throws Exception {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, adIntent()).setup().get();
		WebViewActivity.LocalMethod bridge = new WebViewActivity.LocalMethod(activity);
		bridge.downloadApk(7, "Seven", "com.example.seven", "http://" + PushAdsHost.HOST + "/apk/7.apk");
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
		Intent install = null;
		// Waits up to 30 s for the install intent, checking for a newly started activity each
		// round.
		long end = System.nanoTime() + 30_000_000_000L;
		while (install == null && System.nanoTime() < end) {
			Await.until(() -> true);
			Intent next = shadowOf(activity).getNextStartedActivity();
			install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
		}
		File apk = new File(FileUtil.getInstance().getDir(app, "/adsdk/apk/") + "com.example.seven.apk");
		// The file is named after the package.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(Arrays.equals(PushAdsHost.apk(7), Files.readAllBytes(apk.toPath())));
		boolean progress = false;
		for (Notification n : notifications()) {
			// At least one progress notification was posted along the way.
			progress |= String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("正在下载，已下载 ");
		}
		assertTrue(progress);

		assertFalse(bridge.isInstall("com.example.seven"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.seven";
		shadowOf(app.getPackageManager()).installPackage(info);
		// isInstall follows what the package manager reports.
		assertTrue(bridge.isInstall("com.example.seven"));

		bridge.closeWindow();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theDailyCountIsResetWhenTheDayChanges() {
		// A stored day of 1 is not today, so the count resets. The second call, on the same day,
		// keeps the count.
		PushAdsManager.saveInfo(app, "currentdata", "1");
		PushAdsManager.saveInfo(app, "already_push_num", "2");
		PushAdsManager.getInit().frontPush(app);
		assertEquals("0", PushAdsManager.getInfo(app, "already_push_num", "?"));
		PushAdsManager.saveInfo(app, "already_push_num", "2");
		PushAdsManager.getInit().frontPush(app);
		assertEquals("2", PushAdsManager.getInfo(app, "already_push_num", "?"));
	}

	private static StubServer.Request initRequest() {
		StubServer.Request r = new StubServer.Request();
		r.host = PushAdsHost.HOST;
		r.path = "/init";
		r.query = "appkey=KEY";
		return r;
	}

	private void push(String start, String end, String interval) throws Exception {
		host.start = start;
		host.end = end;
		host.interval = interval;
		// Feeds the server's init answer straight to the service, then runs one push on the main
		// looper.
		service.get().saveInfo(app, new JSONObject(new String(host.handle(initRequest()).body, "UTF-8")));
		service.get().push();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		// Reads private state by reflection. The owner is null for a static field.
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void theServicePushesOnlyInsideTheTimeWindowAndAfterTheInterval() throws Exception {
		// the service's own first fetch finds no ads: it pushes nothing and fetches again after its interval
		PushAdsManager.saveInfo(app, "appkey", "KEY");
		host.interval = "30";
		JSONObject ad = host.ads.remove(0);
		// Threads alive now, so the service's new fetch thread can be told apart.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		service = Robolectric.buildService(AdService.class).create();
		// that fetch runs on a thread of its own: let it end before the pushes below
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only unnamed threads are joined; threads started by the runner are left alone.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				// Waits at most 30 s for each thread.
				t.join(30000);
			}
		}
		assertEquals("0", AdService.getInfo(app, "isfristopen", "?"));
		java.util.concurrent.ScheduledFuture<?> next = (java.util.concurrent.ScheduledFuture<?>) field(AdService.class, service.get(), "pushFuture");
		long delay = next.getDelay(java.util.concurrent.TimeUnit.SECONDS);
		// The next fetch is set about 30 minutes out, within a minute under 1800 s.
		assertTrue(String.valueOf(delay), delay > 30 * 60 - 60 && delay <= 30 * 60);
		host.ads.add(ad);

		// outside the window (one that ended at midnight)
		push("00:00", "00:00", "30");
		assertTrue(notifications().isEmpty());
		// inside it, with no push before: the next fetch pushes at once
		host.end = "24:00";
		((Runnable) field(AdService.class, null, "requestTask")).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications().size());
		// the interval since that push has not passed yet
		push("00:00", "24:00", "30");
		assertEquals(1, notifications().size());
	}

	@Test
	public void installedAndAlreadyPushedAdsAreFilteredOut() throws Exception {
		host.addAd(2, "Ad two", "Play two", "com.example.two");
		host.addAd(3, "Ad three", "Play three", "com.example.three");
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.two";
		shadowOf(app.getPackageManager()).installPackage(info);
		ArrayList<AdModel> pushed = new ArrayList<AdModel>();
		pushed.add(new AdModel(host.ads.get(0)));
		// Ad 1 is recorded as pushed and ad 2's package is installed, so only ad 3 remains.
		ObjectStore.write(app, "alreadypush", pushed);

		PushAdsManager.getInit().saveInfo(app,
				new JSONObject(new String(host.handle(initRequest()).body, "UTF-8")));
		assertEquals(1, stored("pushlist").size());
		assertEquals(3, stored("pushlist").get(0).getId());
	}

	@Test
	public void theEncryptedPrefsRoundTrip() {
		PushAdsManager.saveInfo(app, "starthour", "08:30");
		assertEquals("08:30", PushAdsManager.getInfo(app, "starthour", "07:00"));
		// The value is stored transformed, never as plain text.
		assertFalse(app.getSharedPreferences("airpush", 0).getAll().containsValue("08:30"));
		// a missing key gives the plain default
		assertEquals("07:00", PushAdsManager.getInfo(app, "endhour", "07:00"));
	}
}
