package testing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The screens a test builds, taken down at its end. */
public final class Screens {
	/**
	 * Kept so destroyAll can take down every screen still open.
	 */
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();

	public <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		built.add(c);
		return c;
	}

	public <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start and resume before the activity is returned.
		return build(type, intent).setup().get();
	}

	/** Calls a page bridge's ajax as the page's script does. */
	public static void ajax(Object bridge, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method ajax = bridge.getClass().getMethod("ajax", types);
		// Needed when the bridge class is not public. Otherwise invoke throws
		// IllegalAccessException even for a public method.
		ajax.setAccessible(true);
		ajax.invoke(bridge, (Object[]) args);
	}

	/** Takes down the first screen built, now. */
	public void destroyFirst() {
		// Removed from the list so destroyAll does not destroy it a second time.
		built.remove(0).pause().stop().destroy();
	}

	public void destroyAll() {
		for (ActivityController<?> c : built) {
			c.pause().stop().destroy();
		}
		built.clear();
	}
}
