package com.brasaza.seacollage.bitmap;

import android.graphics.Bitmap;

public class BitmapProcessing {

	// scales to exactly w x h
	public static Bitmap resizeBitmap(Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}
}
