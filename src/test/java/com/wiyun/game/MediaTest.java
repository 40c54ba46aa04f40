package com.wiyun.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.wiyun.game.model.json.Screenshot;
import com.wiyun.game.widget.Workspace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.GameSdkHost;
import testing.Await;
import testing.Screens;

/**
 * Native graphics give real pixels, JPEG/PNG encoding and decoding, which the size and width
 * assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

	private Application app;
	private GameSdkHost sdk;
	private final Screens screens = new Screens();
	/**
	 * The receiver can add while a test thread reads, so the list is synchronized and every
	 * iteration below holds its lock.
	 */
	private final List<Intent> broadcasts = Collections.synchronizedList(new ArrayList<Intent>());
	/** What the client's handler was sent. */
	private List<Message> messages;

	/** The phone's media store: a scanned file gets a content address; the camera writes the file. */
	public static class MediaStoreProvider extends android.content.ContentProvider {
		/**
		 * Holds the argument of the last call(); the camera test writes its shot to this path.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call answers with the same content address, whatever file is named.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only call() matters to these tests; the other operations answer empty.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Registered under the media store authority before the client starts, so media store
		// calls reach this provider.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
		sdk = Client.start(app);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter("com.wiyun.game.BLOB_DOWNLOADED", "com.wiyun.game.IMAGE_DOWNLOADED"));
		// Recording starts after Client.start, so only messages sent during the test are kept.
		messages = Client.recordMessages();
	}

	@After
	public void tearDown() {
		screens.destroyAll();
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter f = new IntentFilter();
		for (String a : actions) {
			f.addAction(a);
		}
		return f;
	}

	private static void click(Activity a, String id) {
		a.findViewById(ResourceLookup.findViewId(id)).performClick();
	}

	private static Bitmap picture(int w, int h, boolean noisy) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Seed 1 gives the same picture every run; noisy pictures hold random colours, while the
		// smooth one repeats every 256 pixels because of the modulo.
		Random r = new Random(1);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Alpha is forced opaque; nextInt(0xffffff) gives colours 0 to 0xfffffe.
				b.setPixel(x, y, noisy ? 0xff000000 | r.nextInt(0xffffff) : Color.rgb(x % 256, y % 256, 128));
			}
		}
		return b;
	}

	private static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the decoded pixels and sizes match the bitmap.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private Message message(int what) {
		return Client.message(messages, what);
	}

	private Intent broadcast(String action) {
		Await.until(() -> {
			// A synchronized list must be locked by hand while it is streamed or iterated.
			synchronized (broadcasts) {
				return broadcasts.stream().anyMatch(i -> action.equals(i.getAction()));
			}
		});
		synchronized (broadcasts) {
			// Broadcasts pile up until cleared, so this returns the earliest one with the action.
			return broadcasts.stream().filter(i -> action.equals(i.getAction())).findFirst().get();
		}
	}

	private CropImage crop(File image, int size) {
		// A square crop with output size by size and a 1:1 aspect.
		CropImage crop = screens.open(CropImage.class, ImageHelper.cropImageIntent(size, size, 1, 1, Uri.fromFile(image)));
		Await.until(() -> crop.cropView != null);
		return crop;
	}

	private File photo(int w, int h) throws Exception {
		// Always the same name, so each call overwrites the last photo.
		File f = new File(app.getCacheDir(), "photo.jpg");
		Files.write(f.toPath(), ImageHelper.bitmapToJpegBytes(picture(w, h, false)));
		return f;
	}

	@Test
	public void changesThePortraitWithACroppedCameraShot() throws Exception {
		ChangeMyPortrait screen = screens.open(ChangeMyPortrait.class, new Intent(app, ChangeMyPortrait.class));
		click(screen, "wy_ib_camera");
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera click already asked the media store for a file, so the shot must be written
		// there before the result is delivered.
		File shot = new File(MediaStoreProvider.scanned);
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), ImageHelper.bitmapToJpegBytes(picture(400, 300, false)));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult cropping = shadowOf(screen).getNextStartedActivityForResult();
		CropImage crop = screens.open(CropImage.class, cropping.intent);
		Await.until(() -> crop.cropView != null);
		click(crop, "wy_b_save");
		// The crop screen's result is passed back to the portrait screen by hand, as the system
		// would.
		shadowOf(screen).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// Once cropped, the camera's file is deleted.
		assertFalse(shot.exists());

		click(screen, "wy_b_upload");
		Await.until(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(app.getString(ResourceLookup.findStringId("wy_toast_portrait_renewed")), ShadowToast.getTextOfLatestToast());
		Bitmap uploaded = BitmapFactory.decodeByteArray(sdk.avatars.get(WiGame.getMyId()), 0, sdk.avatars.get(WiGame.getMyId()).length);
		// A 400×300 shot is uploaded as 256×256.
		assertEquals(256, uploaded.getWidth());
		assertEquals(256, uploaded.getHeight());
		String url = sdk.accounts.get(WiGame.getMyId()).avatar;
		// The signed-in user's avatar address is refreshed after the screen finishes, hence the
		// wait.
		Await.until(() -> url.equals(WiGame.getCurrentUser().getAvatarUrl()));
	}

	@Test
	public void aPortraitIsNeededAndARefusedUploadShowsTheServersMessage() {
		ChangeMyPortrait screen = screens.open(ChangeMyPortrait.class, new Intent(app, ChangeMyPortrait.class));
		// Uploading with no picture chosen only shows a toast and leaves the screen open.
		click(screen, "wy_b_upload");
		assertEquals(app.getString(ResourceLookup.findStringId("wy_toast_please_select_portrait")), ShadowToast.getTextOfLatestToast());

		click(screen, "wy_ib_images");
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals(256, gallery.intent.getIntExtra("outputX", 0));
		// A noisy 256×256 picture is the one the server refuses; its message is shown as is, the
		// result is cancelled and the avatar stays empty.
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(256, 256, true)));
		click(screen, "wy_b_upload");
		Await.until(screen::isFinishing);
		assertEquals("Image too large", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(sdk.accounts.get(WiGame.getMyId()).avatar.isEmpty());
	}

	@Test
	public void cropScreenReturnsTheCutAsABitmapOrAFileAndDiscardCancels() throws Exception {
		File image = photo(400, 300);
		// At 256 the cut comes back as a bitmap in "data"; at 512 it comes back as a file path.
		CropImage small = crop(image, 256);
		assertEquals(1, small.imageView.highlightViews.size());
		click(small, "wy_b_save");
		assertEquals(Activity.RESULT_OK, shadowOf(small).getResultCode());
		Bitmap cut = shadowOf(small).getResultIntent().getParcelableExtra("data");
		assertEquals(256, cut.getWidth());
		assertEquals(256, cut.getHeight());

		CropImage large = crop(image, 512);
		click(large, "wy_b_save");
		File file = new File(shadowOf(large).getResultIntent().getStringExtra("filePath"));
		assertEquals(512, BitmapFactory.decodeFile(file.getPath()).getWidth());

		CropImage discarded = crop(image, 256);
		click(discarded, "wy_b_discard");
		assertTrue(discarded.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(discarded).getResultCode());
	}

	@Test
	public void downloadsABlobIntoMemoryOrATempFileAndReportsAFailure() throws Exception {
		// 10000 bytes from seed 2, the same every run.
		byte[] blob = new byte[10000];
		new Random(2).nextBytes(blob);
		sdk.files.put("/blobs/level3", blob);
		DownloadBlob screen = screens.open(DownloadBlob.class, new Intent(app, DownloadBlob.class)
				.putExtra("blob_url", "http://d.gamesdk.example/blobs/level3").putExtra("message", "Loading"));
		Await.until(screen::isFinishing);
		assertArrayEquals(blob, broadcast("com.wiyun.game.BLOB_DOWNLOADED").getByteArrayExtra("blob"));

		// Cleared so the next broadcast() cannot return the previous download's intent.
		broadcasts.clear();
		DownloadBlob toFile = screens.open(DownloadBlob.class, new Intent(app, DownloadBlob.class)
				.putExtra("blob_url", "http://d.gamesdk.example/blobs/level3").putExtra("use_tmp_file", true));
		Await.until(toFile::isFinishing);
		String path = broadcast("com.wiyun.game.BLOB_DOWNLOADED").getStringExtra("tmp_path");
		assertArrayEquals(blob, Files.readAllBytes(new File(path).toPath()));

		broadcasts.clear();
		DownloadBlob missing = screens.open(DownloadBlob.class, new Intent(app, DownloadBlob.class)
				.putExtra("blob_url", "http://d.gamesdk.example/blobs/none"));
		Await.until(missing::isFinishing);
		assertEquals(app.getString(ResourceLookup.findStringId("wy_toast_failed_to_download_blob")), ShadowToast.getTextOfLatestToast());
		// A failed download shows a toast and sends no broadcast.
		assertTrue(broadcasts.isEmpty());
	}

	@Test
	public void galleryShowsScreenshotsAsTheyArriveAndPagesThroughThem() throws Exception {
		ArrayList<Screenshot> shots = new ArrayList<Screenshot>();
		for (int i = 1; i <= 2; i++) {
			// Widths 40 and 80 let each page be recognized by its bitmap width.
			sdk.files.put("/shots/" + i + ".png", png(picture(40 * i, 30, false)));
			shots.add(Screenshot.parseScreenshot(new org.json.JSONObject().put("url", "http://d.gamesdk.example/shots/" + i + ".png")));
		}
		FullImageGallery gallery = screens.open(FullImageGallery.class, new Intent(app, FullImageGallery.class).putExtra("screenshots", shots));
		Workspace pages = (Workspace) gallery.findViewById(ResourceLookup.findViewId("wy_workspace"));
		assertEquals(2, pages.getScreenCount());
		for (int i = 0; i < 2; i++) {
			ImageView image = (ImageView) pages.getScreenAt(i).findViewById(ResourceLookup.findViewId("wy_image"));
			// Copied into a final local so the lambda sees this iteration's width.
			int width = 40 * (i + 1);
			Await.until(() -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
		}

		click(gallery, "wy_b_next");
		assertEquals(1, pages.getCurrentScreen());
		click(gallery, "wy_b_next");
		// Next on the last page stays there and only shows a toast.
		assertEquals(app.getString(ResourceLookup.findStringId("wy_toast_already_last")), ShadowToast.getTextOfLatestToast());
		long t = SystemClock.uptimeMillis();
		// A 200-pixel swipe to the right goes back to the first page.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 250, 100, 0));
		assertEquals(0, pages.getCurrentScreen());
		click(gallery, "wy_b_prev");
		assertEquals(app.getString(ResourceLookup.findStringId("wy_toast_already_first")), ShadowToast.getTextOfLatestToast());

		// an empty list opens with nothing to page to
		FullImageGallery empty = screens.open(FullImageGallery.class, new Intent(app, FullImageGallery.class)
				.putExtra("screenshots", new ArrayList<Screenshot>()));
		assertEquals(View.INVISIBLE, empty.findViewById(ResourceLookup.findViewId("wy_b_next")).getVisibility());
	}

	@Test
	public void imagesAreDownloadedOnceIntoTheCacheAndOldOnesRemoved() throws Exception {
		File old = new File(WiGame.imageCacheDir, "p_gone");
		Files.write(old.toPath(), new byte[] { 1 });
		// Three days old; a fresh client start removes it and keeps the file written now.
		old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
		File recent = new File(WiGame.imageCacheDir, "p_kept");
		Files.write(recent.toPath(), new byte[] { 1 });
		// Restarting the client is what runs the cache cleanup.
		sdk = Client.start(app);
		Await.until(() -> !old.exists());
		assertTrue(recent.exists());

		sdk.avatars.put("u77", png(picture(24, 24, false)));
		String url = "http://" + GameSdkHost.API + "/avatar/u77.png";
		// The first load returns a non-null bitmap while the image is fetched; the broadcast names
		// the cache key.
		Bitmap fallback = WiGame.loadBitmap("p_u77", url, ResourceLookup.findDrawableId("wy_default_avatar_male"));
		assertNotNull(fallback);
		assertEquals("p_u77", broadcast("com.wiyun.game.IMAGE_DOWNLOADED").getStringExtra("image_id"));
		assertTrue(new File(WiGame.imageCacheDir, "p_u77").exists());

		// With the server emptied, the second load can only come from the cached file, and
		// drawable id 0 means no fallback.
		sdk.avatars.clear();
		Bitmap cached = WiGame.loadBitmap("p_u77", url, 0);
		assertEquals(24, cached.getWidth());
	}

	@Test
	public void saveCardScoreBlobAndDlcDownloadsReportThroughTheirMessages() throws Exception {
		byte[] save = "level=3;coins=40".getBytes();
		ApiClient.saveGame("slot1", save);
		Await.until(() -> sdk.blobs.containsKey(WiGame.getMyId() + "/slot1"));
		new BlobDownloadThread("slot1").start();
		// Message 1002 carries the slot name and the path of the downloaded file; 1047 carries the
		// byte count in arg1.
		String[] saved = (String[]) message(1002).obj;
		assertEquals("slot1", saved[0]);
		assertArrayEquals(save, Files.readAllBytes(new File(saved[1]).toPath()));
		assertEquals(save.length, message(1047).arg1);
		new BlobDownloadThread("slot2").start();
		// A slot never saved is reported under 1048 with its name.
		assertEquals("slot2", message(1048).obj);

		WiGame.submitScore("lb1", 12, new byte[] { 4, 5, 6 }, null);
		// Two blobs: the saved game and the score's attached bytes.
		Await.until(() -> sdk.blobs.size() == 2);
		String scoreId = sdk.scores.get(0).get("id");
		new BlobDownloader(scoreId, 99).start();
		// The call id given to BlobDownloader comes back in callId, and detail is the file path;
		// an unknown score id is reported under 1032 with its own call id.
		com.wiyun.game.parser.ApiResponse blob = (com.wiyun.game.parser.ApiResponse) message(1031).obj;
		assertEquals(99, blob.callId);
		assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(new File(blob.detail).toPath()));
		new BlobDownloader("nope", 100).start();
		assertEquals(100, ((com.wiyun.game.parser.ApiResponse) message(1032).obj).callId);

		byte[] dlc = new byte[9000];
		new Random(3).nextBytes(dlc);
		sdk.files.put("/dlc/d1", dlc);
		File target = new File(app.getFilesDir(), "dlc/d1.bin");
		new DownloadThread("Gold", "d1", target.getPath()).start();
		DownloadInfo done = (DownloadInfo) message(1053).obj;
		assertEquals(DownloadResult.E_OK, done.status);
		assertArrayEquals(dlc, Files.readAllBytes(target.toPath()));
		assertEquals(dlc.length, message(1055).arg1);
		new DownloadThread("Gold", "d1", target.getPath()).start();
		// A second download to an existing target reports E_ALREADY_EXISTS under 1054.
		assertEquals(DownloadResult.E_ALREADY_EXISTS, ((DownloadInfo) message(1054).obj).status);
	}
}
