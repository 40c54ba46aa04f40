package bcbm.baolei.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.android.appDemo4.AlixDemo;
import com.juzi.main.AppConnect;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.GameServerHost;
import stub.StubServer;
import testing.Await;
import testing.ShadowScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public class GameTest {

	// layout points of the board's controls (480x700)
	static final int[] START = { 416, 538 }, SMALL = { 261, 535 }, BIG = { 320, 535 }, HALF = { 157, 535 },
			DOUBLE = { 69, 535 }, MENU = { 40, 30 };

	private Application app;
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameBody body;
	private GameServerHost server;

	@Before
	public void setUp() throws Exception {
		server = GameServerHost.on(StubServer.start());
		// The app reports versionCode 1, so these values keep every test except the update tests
		// free of update dialogs.
		server.latestVersion = 1;
		server.oldestAllowed = 0;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Fixed phone ids make the help text and the login the same on every run.
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setLine1Number("13800000000");
		// Static state outlives a test, so each test starts with no best score and no spin budget.
		GameBody.bestScore = 0;
		GameBody.spinProfit = 0;
		launch();
	}

	private void launch() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		body = activity.gameBody;
		// Ready once init is done and the loading dialog has closed.
		Await.until(() -> body.inited && !activity.progressDialog.isShowing());
	}

	@After
	public void tearDown() {
		// A test may have ended the activity already.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private void down(int x, int y) {
		// Adds 0.5 to hit the middle of the layout pixel before scaling. For example, x 416 at
		// scale 1.5 becomes 624.75.
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(x + 0.5f) * body.scaleX, (y + 0.5f) * body.scaleY, 0));
	}

	private void up() {
		// The up carries no position.
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private void tap(int[] p) {
		down(p[0], p[1]);
		up();
		// Runs the main-thread work the tap posted before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapKey(int slot) {
		// Keys are given by their top-left corner, and the offset moves the tap inside the key.
		tap(new int[] { body.btnX[slot] + 25, body.btnY[slot] + 29 });
	}

	private int bet(int slot) {
		// An empty slot holds null and counts as 0.
		return body.bets[slot] == null ? 0 : Integer.parseInt(body.bets[slot]);
	}

	private long hold() {
		// totalBet is kept as a decimal string.
		return Long.parseLong(body.totalBet);
	}

	/** Lets ms pass for the game: its clock readings move back that much. */
	private void pass(long ms) {
		// Held so the loop never sees some clocks moved and others not.
		synchronized (body.frameLock) {
			body.startTime -= ms;
			body.logic.stateTime -= ms;
			// Zero means no reading is held, so it must stay zero.
			if (body.lastZeroTime != 0) {
				body.lastZeroTime -= ms;
			}
			if (body.pressTime != 0) {
				body.pressTime -= ms;
			}
		}
		long ticks = GameLoop.tickCount;
		// Waits at least three ticks so the loop acts on the moved clocks.
		Await.until(() -> GameLoop.tickCount > ticks + 2);
	}

	private void toBetting() {
		tap(START);
		Await.until(() -> body.logic.state == 1);
	}

	/** Bets 1 on every slot and spins until a win is shown. */
	private void spinToWin() {
		for (int round = 0; round < 30; round++) {
			// The budget is reset every round so a win stays possible.
			GameBody.spinProfit = 0;
			for (int slot = 0; slot < 8; slot++) {
				tapKey(slot);
			}
			tap(START);
			// Allows up to 100 game seconds for the spin to end in betting (1) or on a win (3).
			for (int i = 0; i < 100 && body.logic.state != 1 && body.logic.state != 3; i++) {
				pass(1000);
			}
			if (body.logic.state == 3) {
				return;
			}
		}
		throw new AssertionError("no win in 30 spins");
	}

	@Test
	public void launchClosesTheLoadingDialogWelcomesAndDrawsTheBoard() {
		assertTrue(ShadowToast.showedToast("欢迎来玩，祝您好运！"));
		assertTrue(body.isAlive());
		assertEquals(0, body.logic.state);
		// 3.6 s of game time ends the intro.
		pass(3600);
		Await.until(() -> body.logic.state == 1);
		// A new game starts at 10 points.
		assertEquals(10, body.getCurScore());
		assertNotNull(ShadowScreen.screen);
		assertEquals(activity.gameView.getWidth(), ShadowScreen.screen.getWidth());
	}

	@Test
	public void aBetKeyMovesOnePointAndHoldingRepeatsByThreeUpToNinetyNine() {
		toBetting();
		tapKey(0);
		assertEquals(1, bet(0));
		assertEquals(9, body.getCurScore());

		// Gives enough points to hold the key all the way to 99.
		body.addHold(1000);
		down(body.btnX[3] + 25, body.btnY[3] + 29);
		// The press alone places one point.
		assertEquals(1, bet(3));
		pass(600);
		Await.until(() -> bet(3) >= 4);
		int held = bet(3);
		// Each repeat adds 3 to the first point, so a held value is 1, 4, 7 and so on, or the cap
		// of 99.
		assertTrue(held == 99 || (held - 1) % 3 == 0);
		Await.until(() -> bet(3) == 99);
		up();
		// A tap at the cap changes nothing.
		tapKey(3);
		assertEquals(99, bet(3));
		// 10 + 1000, less 1 on slot 0 and 99 on slot 3, leaves 910.
		assertEquals(1010 - 1 - 99, body.getCurScore());
	}

	@Test
	public void aLosingSpinReturnsToBettingAndStartReplaysOrSaysWhy() {
		toBetting();
		// nothing bet yet
		tap(START);
		assertTrue(ShadowToast.showedToast("请先押分"));
		assertEquals(1, body.logic.state);

		// a budget this low only allows results that pay nothing
		GameBody.spinProfit = -1000000;
		tapKey(1);
		tapKey(1);
		tap(START);
		// the reels spin (2), or a train run that pays nothing shows its positions first (9)
		assertTrue(String.valueOf(body.logic.state), body.logic.state == 2 || body.logic.state == 9);
		for (int i = 0; i < 100 && body.logic.state != 1; i++) {
			pass(1000);
		}
		assertEquals(1, body.logic.state);
		// Two points on slot 1 are lost: 10 - 2 = 8.
		assertEquals(0, hold());
		assertEquals(8, body.getCurScore());

		// start with no new bets replays the last ones
		GameBody.spinProfit = -1000000;
		tap(START);
		// The replay puts the last round's 2 back on slot 1 and takes them from 8, leaving 6.
		assertEquals(2, bet(1));
		assertEquals(6, body.getCurScore());
		for (int i = 0; i < 100 && body.logic.state != 1; i++) {
			pass(1000);
		}
		// One point is too few to replay a bet of 2.
		body.curScore = "1";
		tap(START);
		assertTrue(ShadowToast.showedToast("分数不够，无法重复上一局的押分"));
		assertEquals(1, body.logic.state);
	}

	@Test
	public void aWinShowsTheHoldAndStartCollectsIt() {
		toBetting();
		body.addHold(100);
		spinToWin();
		long won = hold();
		assertTrue(won > 0);
		long score = body.getCurScore();
		tap(START);
		assertEquals(4, body.logic.state);
		Await.until(() -> body.logic.state == 1);
		// Collecting moves the whole hold into the score.
		assertEquals(score + won, body.getCurScore());
		assertEquals(0, hold());
	}

	@Test
	public void smallBigDoublesTheHoldOnARightGuessAndLosesItOnAWrongOne() {
		toBetting();
		body.addHold(1000);
		boolean right = false, wrong = false;
		// Up to 40 rounds, until both a right guess and a wrong guess have happened.
		for (int i = 0; i < 40 && !(right && wrong); i++) {
			if (body.logic.state != 3) {
				spinToWin();
			}
			long before = hold();
			// Alternates so both guesses get tried.
			boolean big = i % 2 == 0;
			tap(big ? BIG : SMALL);
			assertEquals(5, body.logic.state);
			// Allows up to 5 game seconds for the roll.
			for (int t = 0; t < 10 && body.logic.state == 5; t++) {
				pass(500);
			}
			int roll = Integer.parseInt(body.currentRoll);
			// A roll over 7 counts as big.
			if ((roll > 7) == big) {
				right = true;
				assertEquals(3, body.logic.state);
				assertEquals(2 * before, hold());
			} else {
				wrong = true;
				assertEquals(1, body.logic.state);
				assertEquals(0, hold());
			}
		}
		assertTrue(right && wrong);
	}

	@Test
	public void halfBanksHalfTheHoldAndDoubleStakesAsMuchAgain() {
		toBetting();
		body.addHold(100);
		spinToWin();
		// An odd hold of 7 makes the uneven split visible.
		body.totalBet = "7";
		long score = body.getCurScore();
		tap(HALF);
		// Half keeps 7 / 2 = 3 in the hold and banks the other 4.
		assertEquals(3, hold());
		assertEquals(score + 4, body.getCurScore());
		tap(DOUBLE);
		// Double stakes 3 more from the score, so the hold is 6 and the score ends 1 above where
		// it started.
		assertEquals(6, hold());
		assertEquals(score + 1, body.getCurScore());
	}

	@Test
	public void belowOneHundredFiftyTheAlertThenTenPointsEveryThirtySeconds() {
		// After the intro the score of 10 is below 150.
		pass(3600);
		Await.until(() -> body.lastZeroTime != 0);
		assertTrue(ShadowToast.showedToast("分数低于150时，每30秒赠送10分;\n也可以在菜单里通过免费积分或充值获得分数"));
		pass(30000);
		// One 30 s step gives 10 points: 10 becomes 20.
		Await.until(() -> body.getCurScore() == 20);
		pass(60000);
		// 60 s more gives two steps: 20 becomes 40.
		Await.until(() -> body.getCurScore() == 40);
		body.addHold(200);
		// 40 + 200 = 240 is over 150, so the timer reading is cleared.
		Await.until(() -> body.lastZeroTime == 0);
	}

	private AlertDialog menu() {
		if (body.logic.state == 0) {
			toBetting();
		}
		tap(MENU);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.dialog;
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(AlertDialog dialog, int id) {
		((Button) dialog.findViewById(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The button, brought into view the way focus brings it, shows whole on the screen. */
	private static void assertCanBeShown(View button) {
		// Asks the parents to scroll so the whole button shows. A clipped button shows less than
		// its full height.
		button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		Rect shown = new Rect();
		assertTrue(button.getGlobalVisibleRect(shown));
		assertEquals(button.getHeight(), shown.height());
	}

	@Test
	public void theMenuTogglesVibrationAndSoundAndKeepsThem() {
		toBetting();
		android.os.Vibrator vibrator = (android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		tapKey(0);
		assertTrue(shadowOf(vibrator).isVibrating());
		// A key press vibrates for 80 ms.
		assertEquals(80, shadowOf(vibrator).getMilliseconds());
		AlertDialog menu = menu();
		assertTrue(menu.isShowing());
		Button vib = (Button) menu.findViewById(R.id.disVib_btn), snd = (Button) menu.findViewById(R.id.disSnd_btn);
		assertCanBeShown(vib);
		assertCanBeShown(snd);
		assertEquals("关闭振动", vib.getText().toString());
		click(menu, R.id.disVib_btn);
		click(menu, R.id.disSnd_btn);
		assertTrue(body.vibOff && body.sndOff);
		assertEquals("开启振动", vib.getText().toString());
		assertEquals("开启声音", snd.getText().toString());
		SharedPreferences prefs = activity.getPrefs();
		assertTrue(prefs.getBoolean("disVib", false) && prefs.getBoolean("disSnd", false));

		// Clears the earlier vibration so the check below sees only the new press.
		vibrator.cancel();
		tapKey(0);
		assertFalse(shadowOf(vibrator).isVibrating());
		// Back saves the settings, and a fresh launch must read them back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		launch();
		assertTrue(activity.gameBody.vibOff && activity.gameBody.sndOff);
	}

	@Test
	public void theHelpDialogListsTheWaysToGetPoints() {
		click(menu(), R.id.info_btn);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(help).getMessage().toString();
		assertTrue(text.startsWith("押分："));
		assertTrue(text.contains("  1、在菜单的“免费积分”"));
		assertTrue(text.contains("  2、在菜单里按“充值”"));
		assertTrue(text.contains("  4、分数低于150时，每30秒赠送10分\n"));
		// The text ends with both ids, two spaces apart.
		assertTrue(text.endsWith(activity.androidId + "  " + activity.deviceId));
	}

	@Test
	public void offersAndPointsAreOpenPastTheExpiryDate() {
		toBetting();
		assertTrue(activity.pointsEnabled);
		AlertDialog menu = menu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.offers_btn).getVisibility());
		click(menu, R.id.offers_btn);
		assertTrue(ShadowToast.showedToast("No offers"));

		// A balance of 25 moves into the score, and the balance drops to 0.
		AppConnect.getInstance(activity).addPoints(25);
		long score = body.getCurScore();
		click(menu, R.id.points_btn);
		assertEquals("当前积分：25", ((TextView) menu.findViewById(R.id.info_text)).getText().toString());
		assertTrue(ShadowToast.showedToast("您获得了积分：25"));
		assertEquals(score + 25, body.getCurScore());
		assertEquals("0", AppConnect.getInstance(activity).getPoints(activity));

		// a balance that cannot be read is not waited for
		AppConnect.getInstance(activity).unreachable = true;
		try {
			long start = System.currentTimeMillis();
			click(menu, R.id.points_btn);
			assertTrue(System.currentTimeMillis() - start < 5000);
			assertEquals(score + 25, body.getCurScore());
		} finally {
			AppConnect.getInstance(activity).unreachable = false;
		}
	}

	@Test
	public void payOpensTheUnpaidPaymentScreenAndMoreOpensMoreGames() {
		AlertDialog menu = menu();
		long score = body.getCurScore();
		click(menu, R.id.pay_btn);
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlixDemo.class.getName(), pay.getComponent().getClassName());
		Robolectric.buildActivity(AlixDemo.class, pay).setup();
		// Opening the payment screen alone adds no points.
		assertEquals(score, body.getCurScore());

		click(menu, R.id.more_btn);
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		android.view.ViewGroup content = screen.findViewById(android.R.id.content);
		assertEquals("更多游戏", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void loginPostsTheLoginQueryAndClosesItsDialog() {
		((Button) menu().findViewById(R.id.login_btn)).performClick();
		assertTrue(activity.progressDialog.isShowing());
		Await.until(() -> !activity.progressDialog.isShowing());
		Map<String, String> login = server.logins.get(server.logins.size() - 1);
		assertEquals(activity.androidId, login.get("adi"));
		assertEquals("1", login.get("versionCode"));
		String query = activity.buildQueryString();
		// The sig sent is the one buildQueryString makes; 5 is the length of "&sig=".
		assertEquals(query.substring(query.indexOf("&sig=") + 5), login.get("sig"));
	}

	private String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence m = d == null || !d.isShowing() ? null : shadowOf(d).getMessage();
		return m == null ? null : m.toString();
	}

	@Test
	public void aNewBestIsPostedAndAnOlderVersionIsOfferedTheUpdate() {
		server.latestVersion = 2;
		toBetting();
		// the server's answer to the login asks for the scores
		click(menu(), R.id.login_btn);
		Await.until(() -> !activity.progressDialog.isShowing());
		activity.dialog.dismiss();
		assertTrue(body.sendFullScore);
		body.addHold(100);
		spinToWin();
		int posts = server.scores.size();
		// The best score is posted after the next key press.
		tapKey(0);
		Await.until(() -> server.scores.size() > posts);
		Map<String, String> post = server.scores.get(server.scores.size() - 1);
		// The posted hold is the best score.
		assertEquals(String.valueOf(GameBody.bestScore), post.get("hold"));
		assertNotNull(post.get("score_sig"));
		Await.until(() -> "现在开始下载更新包吗?".equals(latestMessage()));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		press(update, DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.bcgame.example/fruitslot/bcbm.apk", download.getDataString());
	}

	@Test
	public void aRequiredUpdateAsksWithDialogSixAndEndsTheGame() {
		server.latestVersion = 2;
		server.oldestAllowed = 2;
		// A score submission alone brings the server's version answer.
		activity.submitScore(false);
		Await.until(() -> "这个版本已停用，请更新到新版本后再玩。".equals(latestMessage()));
		AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
		press(required, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkTheLoginGivesDialogSeven() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(menu(), R.id.login_btn);
		Await.until(() -> !activity.progressDialog.isShowing() && "无法连接网络".equals(latestMessage()));
	}

	@Test
	public void backSavesSignedValuesAndANewStartRestoresThem() {
		toBetting();
		body.addHold(123);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		SharedPreferences prefs = activity.getPrefs();
		// 10 at the start + 123 = 133.
		assertEquals(133, prefs.getLong("curScore", 0));
		// The signature is md5 of the value followed by "s".
		assertEquals(GameActivity.md5Hex("133s"), prefs.getString("curScore_sig", null));
		controller.pause().stop().destroy();

		launch();
		assertEquals(133, body.getCurScore());

		// a value changed behind the game's back loads as 0
		controller.pause().stop().destroy();
		prefs.edit().putLong("curScore", 99999).commit();
		launch();
		// The value no longer matches its signature, so the score loads as 0.
		assertEquals(0, body.getCurScore());
	}

	private static int cheapest() {
		int min = Integer.MAX_VALUE;
		for (int out : GameBody.outputs) {
			min = Math.min(min, out);
		}
		return min;
	}

	@Test
	public void calPaysOnlyWhatTheBudgetAllowsAndTakesItBackOut() {
		toBetting();
		body.addHold(100);
		for (int slot = 0; slot < 8; slot++) {
			tapKey(slot);
		}
		// Held so the loop cannot spin between the cal calls and the checks.
		synchronized (body.frameLock) {
			// without budget only the cheapest result comes out
			for (int i = 0; i < 50; i++) {
				GameBody.spinProfit = -1000000;
				body.cal();
				assertEquals(cheapest(), GameBody.outputs[body.winType]);
			}
			// with one, the payout stays inside it and is taken back out at x100
			GameBody.spinProfit = 0;
			boolean paid = false;
			for (int i = 0; i < 200; i++) {
				long before = GameBody.spinProfit;
				body.cal();
				long reward = GameBody.outputs[body.winType];
				// This is what cal put into the budget: one of five rates per slot, times the 8
				// slots bet.
				long added = GameBody.spinProfit - before + 100 * reward;
				assertTrue(java.util.Arrays.asList(25L * 8, 100L * 8, 1000L * 8, 10000L * 8, 25000L * 8).contains(added));
				// The reward fits the budget at x100, or is the cheapest result when nothing fits.
				// For example, budget 0 plus 8000 allows rewards up to 80.
				assertTrue(reward <= Math.max((before + added) / 100, cheapest()));
				// The newest result comes first in both histories.
				assertEquals(reward, (long) body.winHistory.getFirst());
				assertEquals(body.winType, (byte) body.symbolHistory.getFirst());
				paid |= reward > 3;
			}
			assertTrue(paid);

			// the small full house lights one position for each bet slot
			java.util.Set<Integer> slots = new java.util.HashSet<Integer>();
			// Sets a large budget each round, with up to 2000 tries, to reach the small full
			// house.
			for (int i = 0; i < 2000 && body.winType != GameBody.KIND_XIAOMANGUAN; i++) {
				GameBody.spinProfit = 100000000;
				body.cal();
			}
			assertEquals(GameBody.KIND_XIAOMANGUAN, body.winType);
			for (byte position : body.winSymbols) {
				int symbol = GameBody.reelSymbols[position];
				// Symbol 15 maps to slot 7 and any other symbol to symbol mod 8; for example, 12
				// maps to 4.
				slots.add(symbol == 15 ? 7 : symbol % 8);
			}
			assertEquals(8, slots.size());
		}
	}

	@Test
	public void withoutASignedScoreANewGameStartsAtTenAndMarksItsFirstAchievement() {
		SharedPreferences prefs = activity.getPrefs();
		assertEquals(10, body.getCurScore());
		String mark = prefs.getString("ACHIEVE_MARK", null);
		// Position 1 of the mark is the first achievement.
		assertEquals('1', mark.charAt(1));
		// The mark is signed like the score: md5 of the mark followed by "s".
		assertEquals(GameActivity.md5Hex(mark + "s"), prefs.getString("ACHIEVE_MARK_sig", null));

		// an unsigned leftover is cleared; a tampered mark starts over
		controller.pause().stop().destroy();
		// Without its signature the score loads as a new game, and topScore is cleared to 0.
		prefs.edit().remove("curScore_sig").putLong("topScore", 5000).commit();
		launch();
		assertEquals(10, body.getCurScore());
		assertEquals(0, prefs.getLong("topScore", 0));
		// Saves a freshly signed state before the mark is altered.
		body.saveAll();
		controller.pause().stop().destroy();
		// Turning zeros into ones breaks the mark's signature.
		prefs.edit().putString("ACHIEVE_MARK", mark.replace('0', '1')).commit();
		launch();
		assertEquals(null, body.signature);
		body.setAchieve((byte) 5);
		// The marks start over: only the new achievement 5 is set, and 6 stays 0.
		assertEquals('1', prefs.getString("ACHIEVE_MARK", null).charAt(5));
		assertEquals('0', prefs.getString("ACHIEVE_MARK", null).charAt(6));
	}
}
