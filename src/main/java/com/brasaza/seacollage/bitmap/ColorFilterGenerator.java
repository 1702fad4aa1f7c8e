package com.brasaza.seacollage.bitmap;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds a colour filter; 0 for each value changes nothing. Brightness is added to each channel,
 * contrast and saturation are in percent, hue is a rotation in degrees.
 */
public class ColorFilterGenerator {

	public static ColorFilter adjustColor(int brightness, int contrast, int saturation, int hue) {
		float c = 1 + contrast / 100f;
		float t = 128 * (1 - c) + brightness;
		ColorMatrix cm = new ColorMatrix(new float[] { c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t,
				0, 0, 0, 1, 0 });
		ColorMatrix sat = new ColorMatrix();
		sat.setSaturation(1 + saturation / 100f);
		cm.postConcat(sat);
		cm.postConcat(hueMatrix(hue));
		return new ColorMatrixColorFilter(cm);
	}

	// rotates the hue about the luminance axis, keeping the luminance
	private static ColorMatrix hueMatrix(int hue) {
		double a = Math.toRadians(hue);
		float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
		float r = 0.213f, g = 0.715f, b = 0.072f;
		return new ColorMatrix(new float[] {
				r + cos * (1 - r) - sin * r, g - cos * g - sin * g, b - cos * b + sin * (1 - b), 0, 0,
				r - cos * r + sin * 0.143f, g + cos * (1 - g) + sin * 0.140f, b - cos * b - sin * 0.283f, 0, 0,
				r - cos * r - sin * (1 - r), g - cos * g + sin * g, b + cos * (1 - b) + sin * b, 0, 0,
				0, 0, 0, 1, 0 });
	}
}
