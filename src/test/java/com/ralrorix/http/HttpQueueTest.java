package com.ralrorix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

import stub.AdServerHost;
import stub.StubServer;

public class HttpQueueTest {

	private AdServerHost server;
	/**
	 * These lists are filled from the pool's worker thread and read on the test thread, so both
	 * are synchronized.
	 */
	private final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
	private final List<Thread> workers = Collections.synchronizedList(new ArrayList<Thread>());

	@Before
	public void setUp() throws Exception {
		server = AdServerHost.on(StubServer.start());
		server.reset();
	}

	private HttpConnection click(final int n) {
		HttpRequest request = new HttpRequest("http://" + AdServerHost.HOST + "/gw/ads.action");
		request.addParam("method", "click");
		request.addParam("n", Integer.valueOf(n));
		return new HttpConnection(request) {
			@Override
			protected void onFinished(int status, String body) {
				finished.add(n + ":" + status);
				workers.add(Thread.currentThread());
			}
		};
	}

	/**
	 * Polls every 10 ms and fails after 10 seconds instead of hanging the run.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Test
	public void submittedConnectionsRunInOrderOnTheirWorkerAndEndFinished() throws Exception {
		HttpConnectionPool pool = new HttpConnectionPool();
		List<HttpConnection> connections = Arrays.asList(click(1), click(2), click(3));
		for (HttpConnection c : connections) {
			pool.submit(c);
		}
		waitFor(() -> finished.size() == 3);
		assertEquals(Arrays.asList("1:200", "2:200", "3:200"), finished);
		// All three callbacks ran on one distinct thread, which is what makes the asserted order
		// deterministic.
		assertEquals(1, new java.util.HashSet<Thread>(workers).size());
		assertNotSame(Thread.currentThread(), workers.get(0));
		for (HttpConnection c : connections) {
			assertEquals(-3, c.getState());
		}
		assertEquals("1", server.clicks.get(0).get("n"));
		assertEquals("3", server.clicks.get(2).get("n"));
	}

	@Test
	public void runAllCancelsWhatIsStillWaiting() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		HttpConnection busy = new HttpConnection(new HttpRequest("http://" + AdServerHost.HOST + "/")) {
			@Override
			public void execute() {
				// State -2 is set before blocking so the test can see the worker is occupied
				// before queuing more.
				setState(-2);
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				setState(-3);
			}
		};
		HttpConnectionPool pool = new HttpConnectionPool();
		pool.submit(busy);
		waitFor(() -> busy.getState() == -2);
		HttpConnection second = click(2), third = click(3);
		pool.submit(second);
		pool.submit(third);
		// Called while the worker is still blocked, so second and third have not started; they
		// must end at -3 with no callback and no request sent.
		pool.runAll();
		release.countDown();
		// Gives the released worker time to go on; a queued connection that did run would show up
		// in finished or in server.clicks.
		Thread.sleep(300);
		assertEquals(-3, second.getState());
		assertEquals(-3, third.getState());
		assertTrue(finished.isEmpty());
		assertTrue(server.clicks.isEmpty());
	}
}
