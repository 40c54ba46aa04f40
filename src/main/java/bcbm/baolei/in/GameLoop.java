package bcbm.baolei.in;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * The game loop: about every tickDivisor ms it updates the game and draws it
 * on the surface (when the surface has a canvas to give), holding frameLock so
 * that touches never fall inside a frame.
 */
abstract class GameLoop extends Thread implements View.OnTouchListener {

	static long tickCount;

	final SurfaceHolder holder;
	Context context;
	Handler handler;
	int screenWidth;
	int screenHeight;
	/**
	 * Target milliseconds per tick: 50 gives about 20 updates a second.
	 */
	int tickDivisor = 50;
	final Object frameLock = new Object();
	private volatile boolean running;
	private volatile boolean paused;

	GameLoop(SurfaceHolder holder, Context context, Handler handler) {
		this.holder = holder;
		this.context = context;
		this.handler = handler;
		initDisplay();
	}

	void onUpdate() {
	}

	abstract void onDraw(Canvas canvas);

	void onWindowFocus(boolean hasFocus) {
	}

	void initDisplay() {
	}

	void onStop() {
	}

	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	void startGame() {
		setRunning(true);
		start();
	}

	/** The state itself is kept in the preferences: this starts the loop. */
	void restoreState() {
		startGame();
	}

	void saveState() {
		paused = true;
	}

	void resumeGame() {
		paused = false;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			// While paused, the loop still ticks and sleeps, but it neither updates nor draws.
			if (!paused) {
				Canvas canvas = null;
				try {
					// May return null when the surface is not ready; onDraw then gets null.
					canvas = holder.lockCanvas();
					// Touches that take frameLock never see a half-updated or half-drawn frame.
					synchronized (frameLock) {
						onUpdate();
						onDraw(canvas);
					}
				} finally {
					// The canvas is posted even when onDraw throws, so the surface never stays
					// locked.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
			tickCount++;
			// For example, a 30 ms frame with tickDivisor 50 sleeps 20 ms. An overrun frame still
			// sleeps 1 ms.
			long rest = tickDivisor - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(1L, Math.min(rest, tickDivisor)));
			} catch (InterruptedException e) {
				// go on until stopped
			}
		}
		// Runs on the loop thread once it sees setRunning(false).
		onStop();
	}
}
