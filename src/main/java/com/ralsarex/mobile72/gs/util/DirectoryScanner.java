/*
 * Walks a directory tree depth first on its own thread and, for each directory holding files whose
 * extension the Matcher accepts, posts a what = 1 message carrying those files and the directory
 * name to the Handler. A directory with a .nomedia file is skipped along with everything below it,
 * and hidden or unreadable entries are ignored. A subdirectory's message is sent before its
 * parent's, because recursion happens inside the loop and the parent posts after it.
 */
package com.ralsarex.mobile72.gs.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectoryScanner extends Thread {

	private File mCurrentDirectory;

	private Context mContext;

	private Matcher mMatcher;

	private Handler mHandler;

	public DirectoryScanner(File file, Context context, Matcher matcher,
			Handler handler) {
		this.mCurrentDirectory = file;
		this.mContext = context;
		this.mMatcher = matcher;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		getImageFiles(mCurrentDirectory);
	}

	private void getImageFiles(File file) {
		File nomediaFile = new File(file, ".nomedia");
		boolean canScanner = true;
		if (nomediaFile.exists()) {
			canScanner = false;
		}
		if (canScanner) {
			File[] files = file.listFiles();
			// A directory that cannot be listed (no permission, an I/O error) gives null and is skipped.
			if (files == null) {
				return;
			}
			List<File> imageFiles = new ArrayList<File>();
			for (File currentFile : files) {
				if (!currentFile.isHidden() && currentFile.canRead()) {
					if (!currentFile.isDirectory()) {
						// getExtension yields the lowercase suffix with its dot, so "Photo.JPG" is
						// tested as ".jpg" and the Matcher must hold entries in that form.
						boolean match = mMatcher
								.matcher(getExtension(currentFile.getName()));
						if (match) {
							imageFiles.add(currentFile);
						}
					} else {
						getImageFiles(currentFile);
					}
				}
			}
			if (imageFiles.size() > 0) {
				ImageDirectory id = new ImageDirectory();
				id.images = imageFiles;
				id.name = file.getName();
				// what = 1: a directory with matching images was found
				mHandler.sendMessage(mHandler.obtainMessage(1, id));
			}
		}
	}

	public static String getExtension(String uri) {
		if (uri == null) {
			return null;
		}

		int dot = uri.lastIndexOf(".");
		if (dot >= 0) {
			return uri.substring(dot).toLowerCase();
		} else {
			// No extension.
			return "";
		}
	}

	/**
	 * Holds accepted extensions as map keys; matcher is true only for an exact key.
	 */
	public static class Matcher {

		private HashMap<String, String> mimeType = new HashMap<String, String>();

		public void add(String type) {
			mimeType.put(type, type);
		}

		public boolean matcher(String type) {
			return mimeType.get(type) == null ? false : true;
		}
	}
}
