package com.ralrorix.pushads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.AdServerHost;
import stub.StubServer;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class AdScreenTest {

	private Application app;
	private AdServerHost server;
	private final byte[] apk = new byte[30000];

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = AdServerHost.on(StubServer.start());
		server.reset();
		// The fixed seed keeps the served bytes the same each run so they can be compared with the
		// saved file.
		new Random(5).nextBytes(apk);
		server.files.put("/apk/racing.apk", apk);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG is enough to decode a bitmap; the same bytes serve as both icon and
		// screenshot.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.files.put("/icons/7.png", png.toByteArray());
		server.files.put("/shots/7-0.png", png.toByteArray());
	}

	private static AdInfo ad(String apkPath) {
		AdInfo ad = new AdInfo();
		ad.notifyId = 7;
		ad.title = "赛车王";
		ad.content = "全新赛道等你挑战";
		ad.summary = "免费下载";
		// The ad query parameter carries the id that the download request is checked for below.
		ad.url = "http://" + AdServerHost.HOST + apkPath + "?ad=7";
		ad.packageName = "com.example.racingking";
		ad.versionCode = 3;
		ad.type = 1;
		ad.iconUrl = "http://" + AdServerHost.HOST + "/icons/7.png";
		ad.imageUrls = new String[] { "http://" + AdServerHost.HOST + "/shots/7-0.png" };
		return ad;
	}

	private PushAdsActivity screen(AdInfo ad) {
		// The ad is passed as the adInfo extra, so AdInfo must be Serializable or Parcelable for
		// putExtra to accept it.
		return Robolectric.buildActivity(PushAdsActivity.class, new Intent(app, PushAdsActivity.class).putExtra("adInfo", ad))
				.setup().get();
	}

	/**
	 * Screen controls are found by an Integer tag rather than by id; null when no view in the tree
	 * carries it.
	 */
	private static View tagged(View v, int tag) {
		if (Integer.valueOf(tag).equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = tagged(((ViewGroup) v).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(PushAdsActivity screen, int tag) {
		tagged(screen.getWindow().getDecorView(), tag).performClick();
	}

	private Notification notification(String ticker) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 7 is ad.notifyId and is reused for each stage, so the ticker text tells which stage
		// has been reached.
		Await.until(() -> shadowOf(nm).getNotification(7) != null && ticker.equals(shadowOf(nm).getNotification(7).tickerText));
		return shadowOf(nm).getNotification(7);
	}

	private static boolean shows(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	@Test
	public void downloadNotifiesUntilDoneThenOpensTheInstaller() throws Exception {
		PushAdsActivity screen = screen(ad("/apk/racing.apk"));
		AdIconView pictures = findIconView(screen.getWindow().getDecorView());
		// The images load after the screen opens, so wait until both views hold a bitmap.
		Await.until(() -> shows(pictures.icon) && shows(pictures.items[0]));

		click(screen, 1);
		assertTrue(screen.isFinishing());
		Notification done = notification("下载完成");
		assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The saved file is named from the package name plus .apk, with the notify id passed
		// alongside.
		assertArrayEquals(apk, Files.readAllBytes(AdUtils.getDownloadFile("com.example.racingking.apk", 7).toPath()));
		List<StubServer.Request> asked = StubServer.start().requests(AdServerHost.HOST, "/apk/racing.apk");
		assertEquals("7", asked.get(asked.size() - 1).param("ad"));
		// A networkInfo parameter is added next to the ad's own query.
		assertFalse(asked.get(asked.size() - 1).param("networkInfo").isEmpty());
		assertEquals(2, state(7));
		Await.until(() -> server.clicks.size() == 1);
		assertEquals("7", server.clicks.get(0).get("adId"));

		// gone.apk is not among server.files, so this download fails and must raise the failure
		// notification under the same id.
		click(screen(ad("/apk/gone.apk")), 1);
		notification("下载失败");
	}

	private int state(int id) {
		AdInfo ad = AdUtils.fromText(app.getSharedPreferences("ralrorix_ads", Context.MODE_PRIVATE).getString(String.valueOf(id), ""));
		// -1 stands for an ad with no saved record.
		return ad == null ? -1 : ad.state;
	}

	@Test
	public void aDownloadThatFailedIsResumedOnANetworkChangeThenTheNextWaitingOne() throws Exception {
		// With the server down ad 7 fails; ad 9 is saved with state 2 and its own package, so its
		// file is distinct from ad 7's.
		server.down = true;
		click(screen(ad("/apk/racing.apk")), 1);
		notification("下载失败");
		AdInfo next = ad("/apk/racing.apk");
		next.notifyId = 9;
		next.url = "http://" + AdServerHost.HOST + "/apk/racing.apk?ad=9";
		next.packageName = "com.example.next";
		next.state = 2;
		AdUtils.saveAdInfo(app, next);
		server.down = false;

		// The connectivity broadcast must restart the failed ad 7 first and then ad 9; the last
		// two requests are checked in that order.
		new AdsReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Await.until(() -> state(7) == 0 && state(9) == 0);
		assertArrayEquals(apk, Files.readAllBytes(AdUtils.getDownloadFile("com.example.racingking.apk", 7).toPath()));
		assertArrayEquals(apk, Files.readAllBytes(AdUtils.getDownloadFile("com.example.next.apk", 9).toPath()));
		List<StubServer.Request> asked = StubServer.start().requests(AdServerHost.HOST, "/apk/racing.apk");
		assertEquals("7", asked.get(asked.size() - 2).param("ad"));
		assertEquals("9", asked.get(asked.size() - 1).param("ad"));
	}

	private static AdIconView findIconView(View v) {
		if (v instanceof AdIconView) {
			return (AdIconView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdIconView found = findIconView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void shareShortcutAndCloseButtons() {
		AdInfo ad = ad("/apk/racing.apk");
		PushAdsActivity screen = screen(ad);
		click(screen, 11);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text joins content, summary and url with exactly two spaces and a newline,
		// then one space and a newline.
		assertEquals(ad.content + "  \n" + ad.summary + " \n" + ad.url, share.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(screen.isFinishing());

		click(screen, 0);
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(ad.title, shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(PushAdsActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(ad.title));
		assertTrue(screen.isFinishing());
		// Neither sharing nor adding the shortcut counts as a click.
		assertTrue(server.clicks.isEmpty());

		PushAdsActivity closed = screen(ad);
		click(closed, 2);
		assertTrue(closed.isFinishing());
	}
}
