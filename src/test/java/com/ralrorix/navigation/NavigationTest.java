package com.ralrorix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void pushedPagesShowWithTheirBarAndBackPopsUntilTheRoot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Page root = new Page(activity);
		Page second = new Page(activity);
		NavigationController nav = new NavigationController(activity, root);
		activity.setContentView(nav.getView());
		// Runs pending main-looper work so the content set above is laid out before isShown is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(root.getView().isShown());

		nav.push(second);
		assertTrue(second.getView().isShown());
		assertTrue(second.getNavigationBar().isShown());
		assertEquals(100, second.getNavigationBar().getId());
		assertFalse(root.getView().isShown());

		View stack = nav.getView();
		// With focus on the stack, the dispatched back key reaches it.
		stack.requestFocus();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(stack.dispatchKeyEvent(back));
		assertTrue(root.getView().isShown());
		assertTrue(nav.isStackEmpty());
		// At the root there is nothing left to pop, so back is not consumed and the root stays
		// shown.
		assertFalse(stack.dispatchKeyEvent(back));
		assertTrue(root.getView().isShown());
	}
}
