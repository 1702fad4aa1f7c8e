// Stand-in for the StackBlur library, which no registry serves: written for this app.
package com.enrique.stackblur;

import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap: a box blur of the given radius across, then down.
 */
public class StackBlurManager {

	private final Bitmap mImage;
	private Bitmap mResult;

	public StackBlurManager(Bitmap image) {
		mImage = image;
	}

	public Bitmap process(int radius) {
		int w = mImage.getWidth(), h = mImage.getHeight();
		int[] pixels = new int[w * h];
		mImage.getPixels(pixels, 0, w, 0, 0, w, h);
		// each pass blurs the rows and turns the picture, so two passes give it back upright
		pixels = blurRows(blurRows(pixels, w, h, radius), h, w, radius);
		mResult = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		return mResult;
	}

	public Bitmap returnBlurredImage() {
		return mResult;
	}

	// blurs each row of a w x h picture, returning it turned to h x w
	private static int[] blurRows(int[] in, int w, int h, int radius) {
		int[] out = new int[w * h];
		int count = 2 * radius + 1;
		for (int y = 0; y < h; y++) {
			int[] sum = new int[4];
			for (int i = -radius; i <= radius; i++) {
				add(sum, in[y * w + Math.max(0, Math.min(w - 1, i))], 1);
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (sum[0] / count) << 24 | (sum[1] / count) << 16
						| (sum[2] / count) << 8 | sum[3] / count;
				add(sum, in[y * w + Math.min(w - 1, x + radius + 1)], 1);
				add(sum, in[y * w + Math.max(0, x - radius)], -1);
			}
		}
		return out;
	}

	private static void add(int[] sum, int color, int sign) {
		for (int c = 0; c < 4; c++) {
			sum[c] += sign * (color >>> (24 - 8 * c) & 0xff);
		}
	}
}
