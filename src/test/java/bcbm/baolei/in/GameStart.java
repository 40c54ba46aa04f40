package bcbm.baolei.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.GameServerHost;
import stub.PushAdsHost;
import stub.StubServer;
import testing.Await;
import testing.ShadowScreen;

/**
 * Starts the game: the stand-in server, the manifest's permissions, the real
 * GameActivity with its loop running. Writes what the screen shows to
 * target/game.png and prints the game's state.
 * Run: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowScreen.class)
public class GameStart {

	/**
	 * Indexed by logic.state. Index 6 has no name.
	 */
	static final String[] STATES = { "intro", "betting", "reels landing", "win shown", "collecting",
			"guess rolling", "", "bonus wait", "bonus lighting", "train preview", "line bonus" };

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		GameServerHost.on(server);
		PushAdsHost.on(server);
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Grants every permission the manifest asks for, so the game starts as if the user agreed.
		shadowOf(app).grantPermissions(info.requestedPermissions);

		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		GameBody body = activity.gameBody;
		// Ready once init is done and the loading dialog has closed.
		Await.until(() -> body.inited && !activity.progressDialog.isShowing());
		// Counts from now, so at least 20 further ticks pass before the screen is read.
		long ticks = GameLoop.tickCount;
		Await.until(() -> GameLoop.tickCount > ticks + 20);
		// Runs posted main-thread work, such as toasts, before the state is printed.
		shadowOf(Looper.getMainLooper()).idle();

		File png = new File("target/game.png");
		Bitmap screen = ShadowScreen.screen;
		try (OutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
		System.out.println("state: " + STATES[body.logic.state] + ", score: " + body.getCurScore() + ", hold: "
				+ body.totalBet + ", toast: " + ShadowToast.getTextOfLatestToast());
		// Ends the activity in lifecycle order.
		controller.pause().stop().destroy();
	}
}
