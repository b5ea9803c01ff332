package com.dalrebex.sdd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtil {

	/** WeChat takes thumbnails under 32 KB, so the longer side is kept at this size or below. */
	private static final int THUMB_SIZE = 150;

	/**
	 * JPEG bytes of a thumbnail of bmp. With needRecycle the thumbnail copy made here is freed;
	 * bmp itself stays usable, as callers pass bitmaps that are still shown or cached.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(w, h));
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle && thumb != bmp) {
			thumb.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * Decodes the file with the smallest power-of-two inSampleSize that makes it fit in width x
	 * height, either way round (portrait pictures are not shrunk further than landscape ones).
	 * Null if the file cannot be decoded.
	 */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longSide / sample > Math.max(width, height) || shortSide / sample > Math.min(width, height)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
