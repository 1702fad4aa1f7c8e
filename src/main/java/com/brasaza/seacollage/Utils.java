package com.brasaza.seacollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Utils {

	// the temp photo shared by camera, gallery, crop and share
	public static String mOriginalPhotoPath;
	// the folder that saved collages go to, and its name
	public static String targetPath;
	public static String FolderSaved = "SeaCollage";
	// the canvas size
	public static int width;
	public static int height;
	public static boolean isSave = false;

	public static int convertDpToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Draws the text in that colour and font on a transparent bitmap just big enough for it.
	 */
	public static Bitmap convertStringtoBitmap(String text, int color, Typeface tf) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(tf);
		paint.setColor(color);
		paint.setTextSize(80);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		Bitmap bm = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
				fm.descent - fm.ascent, Bitmap.Config.ARGB_8888);
		new Canvas(bm).drawText(text, 0, -fm.ascent, paint);
		return bm;
	}

	// sets the font of every TextView under the view
	public static void overrideFonts(Context context, View v, Typeface tf) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				overrideFonts(context, vg.getChildAt(i), tf);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(tf);
		}
	}

	// removes the children that carry this tag
	public static void recycleImagesFromView(ViewGroup view, String tag) {
		for (int i = view.getChildCount() - 1; i >= 0; i--) {
			if (tag.equals(view.getChildAt(i).getTag())) {
				view.removeViewAt(i);
			}
		}
	}
}
