package com.ralrorix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.AdServerHost;
import stub.StubServer;

public class DownloadTaskTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private AdServerHost server;
	private final List<Long> progress = new ArrayList<Long>();
	private final List<Integer> states = new ArrayList<Integer>();
	private final DownloadListener listener = new DownloadListener() {
		@Override
		public void onStateChanged(DownloadTask task, int state) {
			states.add(state);
		}

		@Override
		public void onProgress(DownloadTask task, long size) {
			progress.add(size);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = AdServerHost.on(StubServer.start());
		server.reset();
	}

	@Test
	public void aDownloadReportsItsProgressAndEndsDone() throws Exception {
		byte[] apk = new byte[20000];
		// The fixed seed gives the same 20000 bytes on every run, so a byte mismatch can be
		// reproduced.
		new Random(4).nextBytes(apk);
		server.files.put("/apk/game.apk", apk);
		// The ads subdirectory does not exist under the temporary root, so the task must create
		// the parent before writing.
		File file = new File(dir.getRoot(), "ads/game.apk");
		DownloadTask task = new DownloadTask("http://" + AdServerHost.HOST + "/apk/game.apk", file);
		task.run(listener);
		assertEquals(List.of(4), states);
		// More than one progress call shows the size is reported while reading, not only once at
		// the end.
		assertTrue(progress.size() > 1);
		assertEquals(Long.valueOf(apk.length), progress.get(progress.size() - 1));
		assertEquals(apk.length, task.getTotalSize());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aMissingFileEndsFailedAndLeavesNothing() {
		File file = new File(dir.getRoot(), "ads/none.apk");
		new DownloadTask("http://" + AdServerHost.HOST + "/apk/none.apk", file).run(listener);
		assertEquals(List.of(5), states);
		assertTrue(progress.isEmpty());
		// A failed download must leave no partial file behind.
		assertFalse(file.exists());
	}
}
