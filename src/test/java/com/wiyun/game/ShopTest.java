package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mironix.android.clientapi.IMironixResult;
import com.mironix.android.clientapi.MironixStatus;
import com.mironix.android.clientapi.impl.FileManager;
import com.mironix.android.clientapi.impl.MironixCommonData;
import com.mironix.android.payments.PaymentActivity;
import com.wiyun.game.model.json.Photo;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.GameSdkHost;
import stub.PaymentsHost;
import stub.StubServer;
import testing.Await;
import testing.Screens;

/**
 * Runs the coin shop: purchase dialog, charge page and the Mironix payment screen, against
 * GameSdkHost and PaymentsHost.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private Application app;
	private GameSdkHost sdk;
	private GameSdkHost.Account me;
	private List<Message> messages;
	private final Screens screens = new Screens();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sdk = Client.start(app);
		me = sdk.accounts.get(WiGame.getMyId());
		// Recorded after the client starts, so only this test's messages are collected.
		messages = Client.recordMessages();
	}

	@After
	public void tearDown() {
		screens.destroyAll();
	}

	private PurchaseDialog purchase(String alias, int quantity) {
		PurchaseDialog dialog = screens.open(PurchaseDialog.class, new Intent(app, PurchaseDialog.class).putExtra("alias", alias)
				.putExtra("quantity", quantity));
		return dialog;
	}

	private static Button buyButton(PurchaseDialog dialog) {
		// The buy button appears only once the item is loaded; waiting here avoids clicking a
		// hidden button.
		Await.until(() -> dialog.buyButton.getVisibility() == View.VISIBLE);
		return dialog.buyButton;
	}

	private Photo order(int what) {
		return (Photo) Client.message(messages, what).obj;
	}

	private ChargeBuy charge(String alias) {
		return screens.open(ChargeBuy.class, new Intent(app, ChargeBuy.class).putExtra("alias", alias).putExtra("quantity", 1)
				.putExtra("dlc_id", "d1"));
	}

	private Intent mironixIntent() {
		ChargeBuy page = charge("");
		// An empty alias is enough here; the bridge call starts the payment screen from the
		// application.
		page.ajax("/mironix", "get", "wicoins=100&button_id=b1&app_sec=sec", "cb1");
		return shadowOf(app).getNextStartedActivity();
	}

	/** The payment screen, its client's update check pointed at the stand-in on this machine. */
	private Mironix mironixWithUpdatesFrom(StubServer server) throws Exception {
		ActivityController<Mironix> c = screens.build(Mironix.class, mironixIntent()).create();
		// The client field is private, so it is reached by reflection.
		java.lang.reflect.Field client = Mironix.class.getDeclaredField("client");
		client.setAccessible(true);
		((com.mironix.android.clientapi.MironixClient) client.get(c.get())).putParam("mironix_web_address",
				PaymentsHost.updateCheck(server));
		// The web address is changed between create and start: the client exists only after
		// create, and the later steps then use the new address.
		return c.start().postCreate(null).resume().visible().get();
	}

	private String text(String name, Object... args) {
		return String.format(ResourceLookup.getString(name), args);
	}

	@Test
	public void buysAnItemWithEnoughCoins() {
		me.coins = 100;
		PurchaseDialog dialog = purchase("gold", 2);
		TextView hint = (TextView) dialog.findViewById(ResourceLookup.findViewId("wy_tv_hint"));
		Button buy = buyButton(dialog);
		// Two gold bars cost 60, so 30 each, against 100 coins held.
		assertEquals(text("wy_label_buy_item", "Gold bar", 2, 60, WiGame.coinName, 100), hint.getText().toString());
		buy.performClick();

		Photo bought = order(1011);
		assertEquals(WiGame.IAPErrorCode.E_OK, bought.getErrorCode());
		assertEquals(sdk.orders.get(0).get("transaction_id"), new String(bought.getReceipt()));
		// 100 − 60 = 40 coins left.
		assertEquals(40, me.coins);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void aKeptItemIsRestoredAndCancelOrAnUnknownItemReportFailure() {
		Map<String, String> earlier = new HashMap<String, String>();
		earlier.put("item_alias", "sword");
		earlier.put("count", "1");
		earlier.put("user_id", me.id);
		earlier.put("transaction_id", "t-old");
		earlier.put("finished", "true");
		sdk.orders.add(earlier);
		me.coins = 100;
		buyButton(purchase("sword", 1)).performClick();
		// A finished order for the same item is returned under 10112 with its old receipt, and no
		// coins are taken.
		Photo restored = order(10112);
		assertEquals("t-old", new String(restored.getReceipt()));
		assertEquals(100, me.coins);

		PurchaseDialog cancelled = purchase("gold", 1);
		cancelled.findViewById(ResourceLookup.findViewId("wy_b_cancel")).performClick();
		assertEquals(WiGame.IAPErrorCode.E_CANCELLED, order(10111).getErrorCode());
		assertTrue(cancelled.isFinishing());

		// a consumable order that the game has not finished yet is refused, and the game told
		Map<String, String> open = new HashMap<String, String>(earlier);
		open.put("item_alias", "gold");
		open.put("transaction_id", "t-open");
		open.remove("finished");
		sdk.orders.add(open);
		// Cleared so order(10111) cannot return the earlier cancel message.
		messages.clear();
		PurchaseDialog pending = purchase("gold", 1);
		assertEquals(WiGame.IAPErrorCode.E_GENERAL, order(10111).getErrorCode());
		assertTrue(pending.isFinishing());
		// Removed so only the first order is left for the final count.
		sdk.orders.remove(open);

		messages.clear();
		PurchaseDialog unknown = purchase("shield", 1);
		assertEquals(WiGame.IAPErrorCode.E_NO_PRODUCT, order(10111).getErrorCode());
		assertTrue(unknown.isFinishing());
		// Neither the refused nor the unknown item added an order.
		assertEquals(1, sdk.orders.size());
	}

	@Test
	public void withoutEnoughCoinsThePurchaseGoesToTheChargePage() {
		// 10 coins cannot pay for one gold bar at 30.
		me.coins = 10;
		PurchaseDialog dialog = purchase("gold", 1);
		Button buy = buyButton(dialog);
		assertEquals(app.getString(ResourceLookup.findStringId("wy_button_charge_and_buy")), buy.getText().toString());
		buy.performClick();
		Intent next = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ChargeBuy.class.getName(), next.getComponent().getClassName());
		assertEquals("gold", next.getStringExtra("alias"));
		assertEquals("d1", next.getStringExtra("dlc_id"));
		assertTrue(dialog.isFinishing());
		// Sending the player to the charge page creates no order.
		assertTrue(sdk.orders.isEmpty());
	}

	@Test
	public void chargePageBridgesTheApiAndThePollFindsTheOrder() throws Exception {
		ChargeBuy page = charge("gold");
		ShadowWebView web = shadowOf(page.webView);
		// The charge page loads with the alias and a count of 1 in its query.
		assertEquals("http://game.gamesdk.example/m/charges?item_alias=gold&item_count=1", web.getLastLoadedUrl());
		Object bridge = web.getJavascriptInterface("wigame");
		Screens.ajax(bridge, "/user/info", "get", "user_id=" + me.id, "cb1");
		Await.until(() -> web.getLastLoadedUrl().startsWith("javascript:wigame_response('cb1',200,{"));

		me.coins = 30;
		// The order is written as alias:count:c.
		Screens.ajax(bridge, "/shop/buy", "post", "order=gold:1:c", "cb2");
		Await.until(() -> !sdk.orders.isEmpty());
		// Advances the main looper five seconds so the page's delayed order checks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Await.until(page::isFinishing);
		screens.destroyFirst();
		assertEquals(sdk.orders.get(0).get("transaction_id"), new String(order(1011).getReceipt()));
	}

	@Test
	public void leavingTheChargePageWithoutPayingReportsCancelled() {
		ChargeBuy page = charge("gold");
		page.findViewById(ResourceLookup.findViewId("wy_b_close")).performClick();
		assertTrue(page.isFinishing());
		screens.destroyFirst();
		assertEquals(WiGame.IAPErrorCode.E_CANCELLED, order(10111).getErrorCode());
	}

	@Test
	public void theInstalledPaymentAppIsAskedAndItsUnpaidAnswerShown() {
		ComponentName paymentApp = new ComponentName("com.mironix.android.payments", PaymentActivity.class.getName());
		IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// Only this MIME type in a PICK filter makes the installed payment app resolvable;
			// without it the download path runs.
			filter.addDataType("vnd.mironix.android/vnd.mironix.android-payments");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(paymentApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(paymentApp, filter);

		Mironix screen = screens.open(Mironix.class, mironixIntent());
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// Request code 123 is the one handleActivityResult accepts; another code such as 7 gives
		// ERROR.
		assertEquals(123, pick.requestCode);
		assertEquals("sec", pick.intent.getStringExtra("secret"));
		assertEquals("b1", pick.intent.getStringExtra("buttonid"));
		assertEquals("100 WiCoins", pick.intent.getStringExtra("productname"));
		// myid starts with the user id followed by ';'.
		assertTrue(pick.intent.getStringExtra("myid").startsWith(me.id + ";"));

		// The payment activity gets a copy of the intent, so the recorded pick intent is left
		// unchanged.
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, new Intent(pick.intent)).setup().get();
		shadowOf(screen).receiveResult(pick.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertEquals(text("wy_toast_mironix_payment_failed", "Payment not completed: 100 WiCoins"), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutThePaymentAppItIsDownloadedAndThenOfferedForInstall() throws Exception {
		StubServer server = StubServer.start();
		PaymentsHost.on(server).apk = new byte[] { 'P', 'K', 3, 4 };
		Mironix screen = mironixWithUpdatesFrom(server);
		Await.until(() -> screen.continuePanel.getVisibility() == View.VISIBLE);
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(new File(app.getFilesDir(), MironixCommonData.tempFileName).exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aFailedDownloadOffersToContinueWhichCannotStartThePayment() throws Exception {
		StubServer server = StubServer.start();
		// With no package to serve, the download fails and no install dialog appears.
		PaymentsHost.on(server).apk = null;
		Mironix screen = mironixWithUpdatesFrom(server);
		Await.until(() -> screen.continuePanel.getVisibility() == View.VISIBLE);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		screen.findViewById(ResourceLookup.findViewId("wy_btn_continue")).performClick();
		assertEquals(app.getString(ResourceLookup.findStringId("wy_toast_failed_to_start_mironix")), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void thePaymentClientReadsResultsAndUpdateAnswersByItsRules() {
		// Positions used: 0 transaction id, 1 status, 2 timestamp, 4 quantity, 5 amount, 6 receipt
		// code.
		String[] paid = { "tx9", "SUCCESS", "1700000000000", "done", "2", "4.5", "R-1", "a", "b" };
		Intent data = new Intent().putExtra("result", "raw").putExtra("resultList", paid);
		// Result code 90 with request 123 is read from resultList.
		IMironixResult result = MironixCommonData.handleActivityResult(123, 90, data);
		assertEquals(MironixStatus.SUCCESS, result.getStatus());
		assertEquals("tx9", result.getTransactionId());
		assertEquals(1700000000000L, result.getTimestamp());
		assertEquals(2, result.getQuantity());
		assertEquals(4.5, result.getAmount(), 0);
		assertEquals("R-1", result.getReceiptCode());

		paid[1] = "INPROGRESS";
		// An amount that does not parse comes back null, while the status is still read.
		paid[5] = "lots";
		IMironixResult unparsed = MironixCommonData.handleActivityResult(123, 90, data);
		assertEquals(MironixStatus.INPROGRESS, unparsed.getStatus());
		assertNull(unparsed.getAmount());

		IMironixResult cancelled = MironixCommonData.handleActivityResult(123, Activity.RESULT_CANCELED, null);
		assertEquals(MironixStatus.ERROR, cancelled.getStatus());
		// RESULT_CANCELED is 0, and the description names that code.
		assertEquals("Unknown activity resultCode: 0", cancelled.getDescription());
		assertEquals(MironixStatus.ERROR, MironixCommonData.handleActivityResult(7, 90, data).getStatus());

		// Split at the first '=', so a value keeps later ones; a line without '=' is dropped,
		// leaving two entries.
		Map<?, ?> answer = FileManager.parseKeyValues("VERSION=1.0\nUPDATE_PATH=http://h/a=b.apk\nnoise");
		assertEquals("http://h/a=b.apk", answer.get("UPDATE_PATH"));
		assertEquals(2, answer.size());
		// A single UPDATE_PATH line yields null, not a one-entry map.
		assertNull(FileManager.parseKeyValues("UPDATE_PATH=http://h/x.apk"));
	}
}
