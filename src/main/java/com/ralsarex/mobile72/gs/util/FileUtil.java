/*
 * Persists objects with Java serialization. saveObject and loadObject do the work; the token and
 * user helpers wrap them, turning write failures into log entries and casting what is read. The
 * remaining helpers make sure a directory exists, name new files after the clock, delete files and
 * copy streams.
 */
package com.ralsarex.mobile72.gs.util;

import android.os.Environment;

import com.ralsarex.mobile72.gs.data.model.User;
import com.telnenix.api.school.android.Token;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Files of the app: the serialized login state under the files directory, and the photo
 * directory on external storage.
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * Photos taken or picked for upload are copied here.
	 */
	public static final String PHOTO = Environment.getExternalStorageDirectory().getPath() + "/mobile72gs/photo";

	/**
	 * Writes the object with Java serialization, replacing the file. A null object is stored as
	 * null and read back as null.
	 */
	public static void saveObject(Object object, String path) throws IOException {
		// FileOutputStream truncates an existing file when it opens it, so the old content is gone
		// even if writeObject later fails.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads an object written by saveObject; null when the file is missing or unreadable.
	 */
	public static Object loadObject(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			LogUtil.e(TAG, "load " + path + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * A failed write is only logged.
	 */
	public static void saveToken(Token token, String path) {
		try {
			saveObject(token, path);
		} catch (IOException e) {
			LogUtil.e(TAG, "save token failed: " + e);
		}
	}

	public static Token loadToken(String path) {
		// The file must hold a Token. Any other stored type makes this cast throw
		// ClassCastException, which loadObject does not catch.
		return (Token) loadObject(path);
	}

	public static void saveUser(User user, String path) {
		try {
			saveObject(user, path);
		} catch (IOException e) {
			LogUtil.e(TAG, "save user failed: " + e);
		}
	}

	public static User loadUser(String path) {
		return (User) loadObject(path);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Creates the directory (and its parents) if it does not exist yet.
	 */
	public static void checksdfilepath(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * A new file name from the current time, e.g. "1339999999999".
	 */
	public static String getfilename() {
		// Uses the millisecond clock, so two calls within the same millisecond return the same
		// name.
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Copies everything and closes both streams.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}
}
