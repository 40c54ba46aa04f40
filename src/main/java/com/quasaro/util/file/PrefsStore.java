package com.quasaro.util.file;

import android.content.Context;

public class PrefsStore {

	public static String getString(Context context, String name, String key,
			String def) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE)
				.getString(key, def);
	}

	public static void putString(Context context, String name, String key,
			String value) {
		// commit writes synchronously and blocks the caller until the value is stored.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
