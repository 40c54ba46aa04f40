package bcbm.baolei.in;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

/**
 * The surface the game is drawn on. It creates the game and hands it the
 * touches and the window focus.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private final GameBody thread;
	private TextView statusText;

	GameView(Context context) {
		super(context);
		getHolder().addCallback(this);
		// new Handler() binds to the looper of the thread that builds the view.
		thread = new GameBody(getHolder(), context, new Handler());
		// The game itself takes the touches, not the view.
		setOnTouchListener(thread);
		setFocusable(true);
	}

	GameLoop getThread() {
		return thread;
	}

	void setTextView(TextView textView) {
		statusText = textView;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		thread.onWindowFocus(hasWindowFocus);
	}

	/**
	 * Nothing is done on surface events; the loop locks the canvas on each tick.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
