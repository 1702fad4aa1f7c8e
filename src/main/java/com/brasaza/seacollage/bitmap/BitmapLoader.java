/*
 * Each loader decodes twice. A bounds-only pass fills options with the picture's size, sampleSize
 * picks a power-of-two divisor from that, and a second pass decodes at that divisor. The asset is
 * opened twice because the first stream has been read through.
 */
package com.brasaza.seacollage.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures subsampled by powers of two, so that they stay about the size given.
 */
public class BitmapLoader {

	public static Bitmap load(Context context, int[] size, String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = sampleSize(options, size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static Bitmap loadFromAsset(Context context, int[] size, String assetPath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = context.getAssets().open(assetPath);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			options.inSampleSize = sampleSize(options, size);
			options.inJustDecodeBounds = false;
			is = context.getAssets().open(assetPath);
			Bitmap bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bm;
		} catch (IOException e) {
			// An asset that can't be opened or read gives null.
			return null;
		}
	}

	/**
	 * The sample doubles while halving again still leaves both sides at least the wanted size. For
	 * a 4000 x 3000 picture and 320 x 470 this gives 4 (1000 x 750), because 8 would give a height
	 * of 375, below 470.
	 */
	private static int sampleSize(BitmapFactory.Options options, int[] size) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size[0]
				&& options.outHeight / (sample * 2) >= size[1]) {
			sample *= 2;
		}
		return sample;
	}
}
