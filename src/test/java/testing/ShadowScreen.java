package testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The phone's screen: a SurfaceView whose holder draws into a bitmap of the view's size. */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {

	/** What was drawn last. */
	public static volatile Bitmap screen;

	/**
	 * One holder per view, so getHolder always returns the same object.
	 */
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			SurfaceView view = (SurfaceView) realView;
			// A zero-sized view gets no canvas, since createBitmap rejects a zero width or height.
			if (view.getWidth() <= 0 || view.getHeight() <= 0) {
				return null;
			}
			// The bitmap is kept until the size changes, so the last frame stays readable.
			if (screen == null || screen.getWidth() != view.getWidth() || screen.getHeight() != view.getHeight()) {
				screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(screen);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
