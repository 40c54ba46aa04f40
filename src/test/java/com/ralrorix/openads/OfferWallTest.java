package com.ralrorix.openads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.AdServerHost;
import stub.StubServer;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	private Application app;
	private AdServerHost server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = AdServerHost.on(StubServer.start());
		server.reset();
		// Both offers start at status 0, so the install broadcast below must change only the one
		// whose package matches.
		server.offers.add(new JSONObject().put("id", "1").put("title", "水果大亨").put("packageName", "com.example.fruittycoon")
				.put("url", "http://adserver.example/offer/1").put("status", 0));
		server.offers.add(new JSONObject().put("id", "2").put("title", "赛车王").put("packageName", "com.example.racingking")
				.put("url", "http://adserver.example/offer/2").put("status", 0));
	}

	private AdsOfferListActivity wall() {
		AdsOfferListActivity wall = Robolectric.buildActivity(AdsOfferListActivity.class).setup().get();
		return wall;
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static AlertDialog dialog() {
		// The dialog may appear only after background work, so poll until the latest one is
		// actually showing.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper lets the click's handler run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offersAreListedAndAnInstalledOfferIsMarkedSavedAndReported() throws Exception {
		AdsManager ads = AdsManager.getInstance(app);
		ads.cooId = "coo-1";
		ads.channelId = "ch-9";
		AdsOfferListActivity wall = wall();
		Await.until(() -> wall.host.adapter.getCount() == 2);
		assertEquals("水果大亨", wall.host.adapter.getItem(0).toString());
		java.util.List<StubServer.Request> asked = StubServer.start().requests(AdServerHost.HOST, "/gw/ads.action");
		assertEquals("coo-1", asked.get(asked.size() - 1).param("cooId"));
		assertTrue(asked.get(asked.size() - 1).secure);

		// The package part of this URI is what gets matched against the offers' packageName.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fruittycoon")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ads.findOfferByPackage("com.example.fruittycoon").status);
		assertEquals(0, ads.findOfferByPackage("com.example.racingking").status);
		// The new status must also be persisted in preferences, not only held in memory.
		assertTrue(app.getSharedPreferences("ralrorix_offers", Context.MODE_PRIVATE).getString("offers", "")
				.contains("\"status\":4"));
		Await.until(() -> server.reports.size() == 1);
		assertEquals("1", server.reports.get(0).get("offerId"));
		assertEquals("4", server.reports.get(0).get("status"));
	}

	@Test
	public void retryReloadsCloseLeavesWith1200AndExitAsksFirst() {
		// With the server down the first load fails and shows the dialog; bringing it back before
		// pressing the positive button lets the retry succeed.
		server.down = true;
		AdsOfferListActivity wall = wall();
		AlertDialog failed = dialog();
		server.down = false;
		press(failed, AlertDialog.BUTTON_POSITIVE);
		Await.until(() -> wall.host.adapter.getCount() == 2);

		button(wall.getWindow().getDecorView(), "关闭").performClick();
		assertEquals(1200, shadowOf(wall).getResultCode());
		assertTrue(wall.isFinishing());

		AdsOfferListActivity other = wall();
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button cancels the exit and the wall stays open; a second back with the
		// positive button then finishes it.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(other.isFinishing());
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(other.isFinishing());
	}
}
