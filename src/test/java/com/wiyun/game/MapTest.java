package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.GameSdkHost;
import stub.GeocodeHost;
import stub.StubServer;
import testing.Await;
import testing.Screens;

/**
 * Drives UserMap through dashboard bridge calls and simulated location fixes, against the
 * GameSdkHost accounts the client starts with.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private Application app;
	private GameSdkHost sdk;
	private final Screens screens = new Screens();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before Client.start, so the client starts with
		// location access already in place.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		sdk = Client.start(app);
	}

	@After
	public void tearDown() {
		screens.destroyAll();
	}

	private Home home() {
		return screens.open(Home.class, new Intent(app, Home.class));
	}

	/** The map the dashboard opens for a bridge call. */
	private UserMap mapFromDashboard(String url, String params) {
		Home home = home();
		home.ajax(url, "get", params, "cb1");
		// The bridge call starts UserMap as the dashboard's next activity; opening that same
		// intent gives the map the extras the dashboard chose.
		return screens.open(UserMap.class, shadowOf(home).getNextStartedActivity());
	}

	private static GameSdkHost.Account at(GameSdkHost.Account a, double lat, double lon) {
		a.lat = lat;
		a.lon = lon;
		return a;
	}

	private static List<OverlayItem> items(UserMap map) {
		// The overlay fills while Await polls, so the list is copied under the overlay's lock and
		// callers only touch the copy.
		synchronized (map.indicatorOverlay) {
			return new ArrayList<OverlayItem>(map.indicatorOverlay.getItems());
		}
	}

	private static void tap(UserMap map, OverlayItem item) {
		Point p = map.mapView.getProjection().toPixels(item.getPoint(), null);
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at one spot 50 ms apart make a tap, placed 5 pixels above the item's
		// projected point.
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
	}

	private static String bubble(UserMap map) {
		// Null when no location overlay exists, so an assertion on the title fails plainly instead
		// of throwing.
		return map.myLocationOverlay == null ? null : map.myLocationOverlay.getTitle();
	}

	private static GeoPoint point(double lat, double lon) {
		// Degrees become integer microdegrees, truncated: 39.9 gives 39900000.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	private static void assertAt(GeoPoint expected, GeoPoint actual) {
		// Exact integer comparison, with no tolerance; both sides must go through the same E6
		// conversion.
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6());
	}

	private void locateDevice(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Accuracy, wall time and elapsed realtime are all set so the fix is complete by Android's
		// Location rules.
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs the main looper so location listeners have handled the fix before this returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void aPlaceIsShownAtItsCoordinates() {
		UserMap map = mapFromDashboard("/map", "lat=39.9&lon=116.4");
		Await.until(() -> items(map).size() == 1);
		assertAt(point(39.9, 116.4), map.mapView.getMapCenter());
		// The title prints float values with six decimals: 39.9f shows as 39.900002 and 116.4f as
		// 116.400002.
		assertEquals(String.format("%f,%f", 39.9f, 116.4f), items(map).get(0).getTitle());
	}

	@Test
	public void aPlayerIsShownWhereTheServerHasThemAndTappingNamesThem() {
		GameSdkHost.Account ann = at(sdk.newAccount("Ann", false), 31.2, 121.5);
		UserMap map = mapFromDashboard("/usermap", "user_id=" + ann.id);
		Await.until(() -> items(map).size() == 1);
		assertAt(point(31.2, 121.5), map.mapView.getMapCenter());
		// A single player's map opens at the deepest zoom.
		assertEquals(map.mapView.getMaxZoomLevel(), map.mapView.getZoomLevel());
		UserMarkerItem marker = (UserMarkerItem) items(map).get(0);
		assertTrue(marker.getBitmap() != null);

		tap(map, marker);
		assertEquals("Ann", bubble(map));
	}

	@Test
	public void nearMeShowsTheNeighboursAroundTheDevice() throws Exception {
		locateDevice(30.0, 120.0);
		at(sdk.newAccount("Far", false), 40.0, -70.0);
		at(sdk.newAccount("Near", false), 30.01, 120.01);
		UserMap map = screens.open(UserMap.class, new Intent(app, UserMap.class).putExtra("mode", 3));
		Await.until(() -> items(map).size() == 2);
		assertAt(point(30.0, 120.0), map.mapView.getMapCenter());
		assertEquals("Near", items(map).get(0).getTitle());
		List<StubServer.Request> asked = StubServer.start().requests(GameSdkHost.API, "/user/range");
		// The last range query sent the device latitude as "30.0", the plain double text.
		assertEquals("30.0", asked.get(asked.size() - 1).param("lat"));
	}

	@Test
	public void aLeaderboardShowsOneRankedMarkerAPlayer() {
		GameSdkHost.Account ann = at(sdk.newAccount("Ann", false), 31.2, 121.5);
		GameSdkHost.Account ben = at(sdk.newAccount("Ben", false), 31.3, 121.6);
		// Ann has two scores, 500 and 100, and each score id carries its value so ids never
		// collide; the map still expects one marker per player.
		for (Object[] s : new Object[][] { { ann, 500 }, { ben, 300 }, { ann, 100 } }) {
			Map<String, String> score = new HashMap<String, String>();
			score.put("leaderboard_id", "lb1");
			score.put("user_id", ((GameSdkHost.Account) s[0]).id);
			score.put("score", String.valueOf(s[1]));
			score.put("id", "sc" + s[1]);
			sdk.scores.add(score);
		}
		UserMap map = mapFromDashboard("/scoremap", "leaderboard_id=lb1");
		Await.until(() -> items(map).size() == 2);
		RankedUserItem first = (RankedUserItem) items(map).get(0);
		assertEquals("Ann", first.getTitle());
		tap(map, first);
		// Ann is rank 1 because of her 500.
		assertEquals(String.format(ResourceLookup.getString("wy_name_x_rank_y"), "Ann", 1), bubble(map));
	}

	@Test
	public void anUnknownModeClosesTheMap() {
		// Any mode the map does not handle finishes the activity during creation.
		assertTrue(screens.open(UserMap.class, new Intent(app, UserMap.class).putExtra("mode", 7)).isFinishing());
	}

	@Test
	public void aFixIsKeptAndSentAndTheDashboardGetsItsAddress() throws Exception {
		locateDevice(48.8584, 2.2945);
		assertEquals(48.8584, WiGame.getLatitude(), 1e-9);
		GameSdkHost.Account me = sdk.accounts.get(WiGame.getMyId());
		// Await is needed because the fix reaches the server account after locateDevice returns.
		Await.until(() -> me.lat == 48.8584 && me.lon == 2.2945);

		// The place sits slightly off the asked coordinates and is still the one answered; the
		// reply joins number and street with a space, then city and country with commas, and drops
		// the country code.
		GeocodeHost.on(StubServer.start()).places.add(new GeocodeHost.Place(48.8583, 2.2944, "5", "Avenue Anatole France",
				"Paris", "France", "FR"));
		Home home = home();
		home.ajax("/address", "get", "lat=48.8584&lon=2.2945", "cb7");
		Await.until(() -> shadowOf(home.webView).getLastLoadedUrl()
				.equals("javascript:wigame_response('cb7',200,'5 Avenue Anatole France, Paris, France')"));
	}
}
