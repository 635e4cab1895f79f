/*
 * Rewrites image files in place. RotateImage turns a decoded bitmap with a Matrix, compress
 * shrinks one to a size limit, and both write the result through save as JPEG over the same path.
 */
package com.ralsarex.mobile72.gs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * Rotates the JPEG file in place by degrees (clockwise for positive values). A file that
	 * cannot be decoded or written is left as it is.
	 */
	public static void RotateImage(String path, int degrees) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The filter flag smooths the resampled pixels; for 90 or 270 degrees the result has its
		// width and height swapped.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		try {
			save(rotated, new File(path), 100);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * Scales the image file in place so that its longer side is at most maxSize pixels, and
	 * writes it as JPEG with the given quality (0-100).
	 */
	public static void compress(File file, int maxSize, int quality) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		// A bounds-only decode leaves outWidth and outHeight at -1 for an unreadable file, so this
		// check rejects it before any pixels are loaded.
		if (longer <= 0) {
			throw new IOException("not an image: " + file);
		}
		// Decode at the largest power-of-two reduction that still keeps the longer side >= maxSize.
		int sample = 1;
		// For 3000x2000 with maxSize 800: 3000/2 = 1500 passes, 3000/4 = 750 stops, so sample is 2
		// and the decode is about 1500x1000.
		while (longer / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		if (bitmap == null) {
			throw new IOException("cannot decode " + file);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) > maxSize) {
			// Continuing that example, scale = 800/1500, which gives 800x533. Math.max(1, ...)
			// keeps a very thin image from rounding one side down to 0.
			float scale = (float) maxSize / Math.max(w, h);
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		save(bitmap, file, quality);
	}

	private static void save(Bitmap bitmap, File file, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
