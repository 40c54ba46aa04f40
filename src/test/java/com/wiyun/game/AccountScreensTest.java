package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wiyun.game.crypto.ByteCodec;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.GameSdkHost;
import testing.Await;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private Application app;
	private GameSdkHost sdk;
	private final Screens screens = new Screens();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sdk = Client.start(app);
	}

	@After
	public void tearDown() {
		// Every screen opened through screens is destroyed after each test, so none carries over
		// to the next.
		screens.destroyAll();
	}

	/**
	 * Views are looked up by resource name at run time through ResourceLookup.
	 */
	private static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ResourceLookup.findViewId(id))).setText(text);
	}

	private static void click(Activity a, String id) {
		a.findViewById(ResourceLookup.findViewId(id)).performClick();
	}

	private void assertToast(String name) {
		assertEquals(app.getString(ResourceLookup.findStringId(name)), ShadowToast.getTextOfLatestToast());
	}

	private GameSdkHost.Account account(String name) {
		// Iteration holds the lock on sdk.accounts so it does not interleave with code that
		// synchronizes on the same map.
		synchronized (sdk.accounts) {
			for (GameSdkHost.Account a : sdk.accounts.values()) {
				if (a.name.equals(name)) {
					return a;
				}
			}
		}
		return null;
	}

	@Test
	public void createsAnAccountWithABundledPortrait() {
		Login login = screens.open(Login.class, new Intent(app, Login.class));
		click(login, "wy_b_female");
		click(login, "wy_ib_portrait_3");
		// Padded with spaces, the account must still be created with the trimmed name Nick.
		type(login, "wy_et_username", " Nick ");
		click(login, "wy_b_submit");

		Await.until(() -> login.isFinishing() && "Nick".equals(WiGame.getMyName()));
		GameSdkHost.Account nick = account("Nick");
		assertEquals("F", nick.gender);
		assertEquals(nick.id, WiGame.getMyId());
		// The avatar URL must end in the hex digest of the bundled drawable plus .png.
		String hash = ImageHelper.toHexDigest(ImageHelper.readRawResource(app, ResourceLookup.findDrawableId("wy_portrait_female_3")));
		Await.until(() -> nick.avatar.endsWith("/" + hash + ".png"));
	}

	@Test
	public void aCropThatGivesNoPictureCreatesTheAccountWithTheFirstPortrait() {
		Login login = screens.open(Login.class, new Intent(app, Login.class));
		click(login, "wy_ib_portrait_5");
		// Request 1 with an empty filePath acts as a crop that gave no picture; the account falls
		// back to wy_portrait_male_1 even though portrait 5 was picked.
		login.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("filePath", ""));
		type(login, "wy_et_username", "Nick");
		click(login, "wy_b_submit");

		Await.until(() -> login.isFinishing() && "Nick".equals(WiGame.getMyName()));
		String hash = ImageHelper.toHexDigest(ImageHelper.readRawResource(app, ResourceLookup.findDrawableId("wy_portrait_male_1")));
		Await.until(() -> account("Nick").avatar != null && account("Nick").avatar.endsWith("/" + hash + ".png"));
	}

	@Test
	public void playsAsGuest() {
		String before = WiGame.getMyId();
		Login login = screens.open(Login.class, new Intent(app, Login.class));
		click(login, "wy_b_guest");

		assertTrue(login.isFinishing());
		// A new id shows the guest login replaced the identity held before.
		Await.until(() -> WiGame.isLoggedIn() && !WiGame.getMyId().equals(before));
		assertTrue(sdk.accounts.get(WiGame.getMyId()).guest);
	}

	@Test
	public void switchesToABoundAccountOrOpensLogin() {
		GameSdkHost.Account alice = sdk.newAccount("Alice", false);
		sdk.bind("device-1", alice.id);
		SwitchAccount screen = screens.open(SwitchAccount.class, new Intent(app, SwitchAccount.class));
		ListView list = screen.getListView();
		Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Populating the rows lets the row showing Alice be located and clicked.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("Alice"));
		Await.until(() -> screen.isFinishing() && alice.id.equals(WiGame.getMyId()));

		SwitchAccount again = screens.open(SwitchAccount.class, new Intent(app, SwitchAccount.class));
		click(again, "wy_b_new_account");
		assertEquals(Login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void logsInWithABoundMobileAndPassword() {
		GameSdkHost.Account bob = sdk.newAccount("Bob", false);
		bob.mobile = "13800000000";
		// The password is kept as the hex digest of its UTF-8 bytes, the same form compared after
		// the change below.
		bob.passwordMd5 = ByteCodec.digestHex(ImageHelper.stringToUtf8Bytes("secret"));
		UseAnotherAccount screen = screens.open(UseAnotherAccount.class,
				new Intent(app, UseAnotherAccount.class).putExtra("prompt_binding", true));
		type(screen, "wy_et_username", "13800000000");
		type(screen, "wy_et_password", "secret");
		click(screen, "wy_b_submit");

		Await.until(() -> screen.isFinishing() && bob.id.equals(WiGame.getMyId()));
		// Logging in also binds Bob to device-1, not only switches to him.
		assertTrue(sdk.devices.get("device-1").contains(bob.id));
		// he has a password: no prompt to bind, and changing it asks for the old one
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		AccountRetrieval wrong = screens.open(AccountRetrieval.class, new Intent(app, AccountRetrieval.class));
		assertEquals(View.VISIBLE, wrong.findViewById(ResourceLookup.findViewId("wy_et_old_password")).getVisibility());
		changePassword(wrong, "guess", "new");
		Await.until(() -> wrong.isFinishing() && "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		AccountRetrieval right = screens.open(AccountRetrieval.class, new Intent(app, AccountRetrieval.class));
		changePassword(right, "secret", "new");
		Await.until(() -> right.isFinishing() && ByteCodec.digestHex(ImageHelper.stringToUtf8Bytes("new")).equals(bob.passwordMd5));
	}

	private static void changePassword(AccountRetrieval screen, String old, String pwd) {
		type(screen, "wy_et_old_password", old);
		type(screen, "wy_et_new_password", pwd);
		type(screen, "wy_et_confirm_password", pwd);
		click(screen, "wy_b_submit");
	}

	@Test
	public void signsInThroughAnSnsSiteAndReturnsOnError() throws Exception {
		SwitchAccount switcher = screens.open(SwitchAccount.class, new Intent(app, SwitchAccount.class));
		click(switcher, "wy_b_use_bound_account");
		UseAnotherAccount chooser = screens.open(UseAnotherAccount.class, shadowOf(switcher).getNextStartedActivity());
		// The site buttons appear only after loading, so wait until view 10000 exists.
		Await.until(() -> chooser.findViewById(10000) != null);
		chooser.findViewById(10000).performClick();
		Intent next = shadowOf(chooser).getNextStartedActivity();
		assertEquals("sina", next.getStringExtra("type"));

		OAuth oauth = screens.open(OAuth.class, next);
		ShadowWebView web = shadowOf((android.webkit.WebView) oauth.findViewById(ResourceLookup.findViewId("wy_webview")));
		Await.until(() -> web.getLastLoadedUrl() != null);
		String url = web.getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://game.gamesdk.example/m/sns/sina?login=true&user_id="));
		// 8 is the length of "user_id=", so the id is everything after it, the last parameter in
		// the URL.
		String id = url.substring(url.indexOf("user_id=") + 8);
		assertNotEquals(id, WiGame.getMyId());

		// The page script sends /doneauth with that id, which must log in as that user.
		Screens.ajax(web.getJavascriptInterface("wigame"), "/doneauth", null, "user_id=" + id, null);
		Await.until(() -> oauth.isFinishing() && id.equals(WiGame.getMyId()));

		OAuth failing = screens.open(OAuth.class, next);
		// /autherror finishes the screen and returns to UseAnotherAccount.
		failing.ajax("/autherror", null, null, null);
		assertTrue(failing.isFinishing());
		assertEquals(UseAnotherAccount.class.getName(), shadowOf(failing).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void makesTheAccountRetrievable() {
		GameSdkHost.Account me = sdk.accounts.get(WiGame.getMyId());
		// The starting account has no usable password, so the old-password field stays hidden.
		assertFalse(WiGame.getCurrentUser().isHasUsablePassword());
		AccountRetrieval screen = screens.open(AccountRetrieval.class, new Intent(app, AccountRetrieval.class));
		assertEquals(View.GONE, screen.findViewById(ResourceLookup.findViewId("wy_et_old_password")).getVisibility());
		type(screen, "wy_et_username", "13900000000");
		type(screen, "wy_et_new_password", "pw");
		type(screen, "wy_et_confirm_password", "pw");
		click(screen, "wy_b_submit");

		Await.until(() -> screen.isFinishing() && WiGame.getCurrentUser().isHasUsablePassword());
		assertEquals("13900000000", me.mobile);
		assertEquals(ByteCodec.digestHex(ImageHelper.stringToUtf8Bytes("pw")), me.passwordMd5);
	}

	@Test
	public void incompleteInputShowsItsToastAndSendsNothing() {
		// The unchanged account count and the null password at the end show none of the rejected
		// forms reached the server.
		int accounts = sdk.accounts.size();
		Login login = screens.open(Login.class, new Intent(app, Login.class));
		// Whitespace alone counts as an empty nickname.
		type(login, "wy_et_username", "  ");
		click(login, "wy_b_submit");
		assertToast("wy_toast_nickname_cannot_be_empty");

		UseAnotherAccount other = screens.open(UseAnotherAccount.class, new Intent(app, UseAnotherAccount.class));
		click(other, "wy_b_submit");
		assertToast("wy_toast_please_input_bound_info");
		type(other, "wy_et_username", "13800000000");
		click(other, "wy_b_submit");
		assertToast("wy_toast_password_cannot_be_empty");

		AccountRetrieval retrieval = screens.open(AccountRetrieval.class, new Intent(app, AccountRetrieval.class));
		type(retrieval, "wy_et_username", "13900000000");
		type(retrieval, "wy_et_new_password", "pw");
		type(retrieval, "wy_et_confirm_password", "wp");
		click(retrieval, "wy_b_submit");
		assertToast("wy_toast_two_passwords_not_match");

		assertFalse(login.isFinishing() || other.isFinishing() || retrieval.isFinishing());
		assertEquals(accounts, sdk.accounts.size());
		assertEquals(null, sdk.accounts.get(WiGame.getMyId()).passwordMd5);
	}
}
