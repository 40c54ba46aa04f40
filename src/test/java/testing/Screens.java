package testing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The screens a test builds, taken down at its end. */
public final class Screens {
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();

	public <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		built.add(c);
		return c;
	}

	public <T extends Activity> T open(Class<T> type, Intent intent) {
		return build(type, intent).setup().get();
	}

	/** Takes down the first screen built, now. */
	public void destroyFirst() {
		built.remove(0).pause().stop().destroy();
	}

	public void destroyAll() {
		for (ActivityController<?> c : built) {
			c.pause().stop().destroy();
		}
		built.clear();
	}
}
