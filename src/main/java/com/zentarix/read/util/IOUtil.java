/*
 * File helpers for external storage and for deleting or creating files together with their
 * folders.
 */
package com.zentarix.read.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class IOUtil {

	public static boolean isRemovedSDCard() {
		// Any state other than mounted counts as removed, read-only included.
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getExternalFile(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/**
	 * Deletes a file, or a folder with all that it holds.
	 */
	public static void deleteAll(File file) {
		// listFiles gives null for a plain file, which ends the recursion. Children go first,
		// because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	public static File createFile(File file) throws IOException {
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}
}
