package com.quasaro.util.file;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialized objects in the app's private files.
 */
public class ObjectStore {

	/** Returns null when the file is missing or unreadable. */
	public static Object read(Context context, String name) {
		// try-with-resources closes the stream on every path.
		try (ObjectInputStream in = new ObjectInputStream(
				context.openFileInput(name))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public static void write(Context context, String name, Object obj) {
		try (ObjectOutputStream out = new ObjectOutputStream(
				context.openFileOutput(name, Context.MODE_PRIVATE))) {
			// obj and everything it refers to must be Serializable; a failure is only printed.
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
