/*
 * Shows remote images in ImageViews through a two-level cache. download checks the in-memory
 * LruCache on the caller's thread; on a miss it queues load on a pool of three threads. load reads
 * the MD5-named file in the cache directory, or first fetches the URL into that file. The decoded
 * bitmap is put in memory and posted to the main thread, where it is set only if pending still
 * holds that URL for the view. getinstace keeps a single instance, and detelefile removes one URL
 * from both caches.
 */
package com.ralsarex.mobile72.gs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralsarex.mobile72.gs.app.ChmobileApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the UI thread. Bitmaps are kept in a memory cache
 * and the downloaded files in the app's cache directory, both keyed by URL.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	private static ImageDownloader instance;

	/**
	 * The capacity is in bytes, to match sizeOf: an eighth of the heap limit, capped at 16 MB. A
	 * 64 MB heap gives 8 MB, and a 256 MB heap gives 16 MB.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private final File cacheDir;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The URL each view should show last; a finished download whose view has since been given
	 * another URL (a recycled list row) is not shown in it.
	 */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private ImageDownloader(Context context) {
		cacheDir = getCacheDir(context);
	}

	public static synchronized ImageDownloader getinstace(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton holds no Activity.
			instance = new ImageDownloader(context.getApplicationContext());
		}
		return instance;
	}

	private static File getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}

	private static File getCacheFile(File dir, String url) {
		try {
			// The 32-character hex MD5 of the URL gives a fixed-length file name free of URL
			// characters. The checked exceptions cannot occur for MD5 and UTF-8, so they are
			// rethrown unchecked.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : md5) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(dir, name.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shows the image of url in view: at once when it is in memory, otherwise once it has been
	 * read from the cache file or downloaded. A null or empty url leaves the view as it is.
	 */
	public void download(final String url, final ImageView view) {
		// pending is written here and read on the main thread, so both sides lock it.
		synchronized (pending) {
			if (TextUtils.isEmpty(url)) {
				pending.remove(view);
				return;
			}
			pending.put(view, url);
		}
		// A memory hit is shown at once and leaves the new URL in pending. An older download still
		// in flight for this view then finds a different URL there and is dropped when it
		// finishes.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							// Runs on the main thread. A view that has since been given another
							// URL, or an empty one, keeps its current image.
							if (!url.equals(pending.get(view))) {
								return;
							}
							pending.remove(view);
						}
						view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = getCacheFile(cacheDir, url);
		if (!file.exists()) {
			File tmp = null;
			try {
				// A file of its own, so two downloads of the same URL do not write into one file.
				cacheDir.mkdirs();
				tmp = File.createTempFile("download", ".tmp", cacheDir);
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						tmp.delete();
						return null;
					}
					InputStream in = conn.getInputStream();
					FileUtil.copy(in, new FileOutputStream(tmp));
				} finally {
					conn.disconnect();
				}
				// Only a complete download is renamed to the cache name, so a reader never decodes
				// a partial file.
				if (!tmp.renameTo(file)) {
					tmp.delete();
					return null;
				}
			} catch (IOException e) {
				LogUtil.e(TAG, url + ": " + e);
				if (tmp != null) {
					tmp.delete();
				}
				return null;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			// Not an image: drop the file so a later call downloads again.
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Forgets the cached image of url (memory and file), so the next download fetches it again,
	 * e.g. after the user changed an avatar kept at the same address.
	 */
	public static void detelefile(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		memoryCache.remove(url);
		// When no instance exists yet, the same images directory is derived from the application
		// context.
		File dir = instance != null ? instance.cacheDir : getCacheDir(ChmobileApplication.mContext);
		getCacheFile(dir, url).delete();
	}
}
