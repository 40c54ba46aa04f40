/*
 * Resolves resource names to ids or values at run time. Each lookup asks the Resources of
 * WiGame.getContext() first. When that is absent or gives 0, it asks the Resources of
 * WiGame.fallbackContext, using the same package name both times. Failed lookups return 0, null
 * or, for strings, a marked placeholder.
 */
package com.wiyun.game;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceLookup {
	static int findAnimId(String key) {
		int id = 0;

		// The package name comes from the primary context whenever it is set, so the fallback
		// lookup searches that package, not the fallback context's own package.
		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "anim", pkgName);
		}

		// getIdentifier returns 0 for an unknown name, which triggers the retry with the fallback
		// resources; 0 is also what callers get when both lookups miss.
		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "anim", pkgName);
			}
		}

		return id;
	}

	private static String getAppPackageName() {
		// Stays empty when neither context is set.
		String name = "";
		if (WiGame.getContext() != null) {
			name = WiGame.getContext().getPackageName();
		} else if (WiGame.fallbackContext != null) {
			name = WiGame.fallbackContext.getPackageName();
		}

		return name;
	}

	static int findArrayId(String key) {
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "array", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "array", pkgName);
			}
		}

		return id;
	}

	private static Resources getAppResources() {
		Resources res = null;
		if (WiGame.getContext() != null) {
			res = WiGame.getContext().getResources();
		}

		return res;
	}

	public static int findDrawableId(String key) {
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "drawable", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "drawable", pkgName);
			}
		}

		return id;
	}

	private static Resources getFallbackResources() {
		Resources res = null;
		if (WiGame.fallbackContext != null) {
			res = WiGame.fallbackContext.getResources();
		}

		return res;
	}

	/**
	 * Same primary-then-fallback search with resource type id, used to find child views inside
	 * inflated layouts.
	 */
	public static int findViewId(String key) {
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "id", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "id", pkgName);
			}
		}

		return id;
	}

	public static int findLayoutId(String key) {
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "layout", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "layout", pkgName);
			}
		}

		return id;
	}

	public static int findStringId(String key) {
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "string", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "string", pkgName);
			}
		}

		return id;
	}

	/**
	 * Loads the drawable from whichever Resources yielded the id, so an id found only in the
	 * fallback is never resolved against the primary resources; returns null when neither has the
	 * name.
	 */
	public static Drawable getDrawable(String key) {
		Drawable d = null;
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "drawable", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "drawable", pkgName);
			}
			if (0 != id) {
				d = fallback.getDrawable(id);
			}
		} else {
			d = res.getDrawable(id);
		}

		return d;
	}

	public static String getString(String key) {
		String s = null;
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "string", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "string", pkgName);
			}
			if (0 != id) {
				s = fallback.getString(id);
			} else {
				// An unknown key yields the key wrapped in !! markers, e.g. !!wy_label_x!!, so a
				// missing string shows up on screen instead of being null.
				s = "!!" + key + "!!";
			}
		} else {
			s = res.getString(id);
		}

		return s;
	}

	/**
	 * Returns 0, which is fully transparent black, when neither Resources has the color.
	 */
	public static int getColor(String key) {
		int color = 0;
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "color", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "color", pkgName);
			}
			if (0 != id) {
				color = fallback.getColor(id);
			}
		} else {
			color = res.getColor(id);
		}

		return color;
	}

	/**
	 * Returns the value through Resources.getDimension, scaled for the display metrics, or 0 when
	 * the name is found in neither Resources.
	 */
	public static float getDimension(String key) {
		float dimension = 0;
		int id = 0;

		final String pkgName = getAppPackageName();
		final Resources res = getAppResources();
		if (null != res) {
			id = res.getIdentifier(key, "dimen", pkgName);
		}

		if (0 == id) {
			final Resources fallback = getFallbackResources();
			if (null != fallback) {
				id = fallback.getIdentifier(key, "dimen", pkgName);
			}
			if (0 != id) {
				dimension = fallback.getDimension(id);
			}
		} else {
			dimension = res.getDimension(id);
		}

		return dimension;
	}
}
