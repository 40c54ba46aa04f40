package com.quasaro.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

	private static FileUtil instance;

	/**
	 * Not synchronized; the helper holds no state.
	 */
	public static FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * The folder sub on the sd card (or in the app's files when there is
	 * none), created, with a trailing separator.
	 */
	public String getDir(Context context, String sub) {
		// External storage is used when mounted, otherwise the app's files folder.
		File root = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory() : context.getFilesDir();
		File dir = new File(root, sub);
		dir.mkdirs();
		// A failed mkdirs is not reported; the path is returned anyway.
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getFileName(String packageName) {
		// only the last name part, so the file stays inside its folder
		return new File(packageName).getName() + ".apk";
	}
}
