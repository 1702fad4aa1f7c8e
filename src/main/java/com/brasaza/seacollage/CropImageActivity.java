/*
 * Lets the user choose a square part of a photo and writes that square back over the same file.
 * onCreate decodes the photo, starts the crop box as the largest centred square, and puts the
 * CropView above a row of two buttons. CropView draws the bitmap and the box in photo pixels under
 * one scale factor and moves mCrop as the finger drags. saveCrop later cuts mCrop out of that same
 * decoded bitmap. mBitmap and mCrop are shared by both, so they are set before the view is built.
 */
package com.brasaza.seacollage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brasaza.seacollage.bitmap.BitmapLoader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photo at "image-path" with a square crop box that the user drags. Save writes that
 * square back to the path and returns RESULT_OK; Cancel or Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	private String mImagePath;
	private Bitmap mBitmap;
	// the square to keep, in the photo's pixels
	private Rect mCrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImagePath = getIntent().getStringExtra("image-path");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Both sides are kept at least the screen's size unless the file is smaller, so the saved
		// square has this decoded bitmap's resolution, not the file's.
		mBitmap = BitmapLoader.load(this, new int[] { metrics.widthPixels,
				metrics.heightPixels }, mImagePath);
		// For a 200 x 100 photo the side is 100, left is 50 and top is 0, so the box covers x 50
		// to 150.
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		int left = (mBitmap.getWidth() - side) / 2;
		int top = (mBitmap.getHeight() - side) / 2;
		mCrop = new Rect(left, top, left + side, top + side);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the crop view all the height that the button bar leaves.
		root.addView(new CropView(this), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		Button btnCancel = new Button(this);
		btnCancel.setText("Cancel");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without calling setResult leaves the result as RESULT_CANCELED.
				finish();
			}
		});
		Button btnSave = new Button(this);
		btnSave.setText("Save");
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
		bar.addView(btnCancel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(btnSave, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		setContentView(root);
	}

	private void saveCrop() {
		try {
			// The square comes from the decoded bitmap, and a JPEG at quality 90 replaces the file
			// that was read.
			Bitmap bm = Bitmap.createBitmap(mBitmap, mCrop.left, mCrop.top,
					mCrop.width(), mCrop.height());
			FileOutputStream fo = new FileOutputStream(mImagePath);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fo);
			fo.close();
			setResult(RESULT_OK);
		} catch (IOException e) {
		}
		// finish runs whether or not the write worked; RESULT_OK is set only after the stream has
		// closed.
		finish();
	}

	// the photo scaled to fit, with the crop box drawn over it
	private class CropView extends View {
		private final Paint paint = new Paint();
		private float downX, downY;
		private int downLeft, downTop;

		CropView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
		}

		/**
		 * This one factor fits the whole photo in the view while keeping its shape; a 200 x 100
		 * photo in a 320 x 400 view gives min(1.6, 4) = 1.6.
		 */
		private float scale() {
			return Math.min((float) getWidth() / mBitmap.getWidth(),
					(float) getHeight() / mBitmap.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.scale(scale(), scale());
			canvas.drawBitmap(mBitmap, 0, 0, null);
			// Dividing by the scale keeps the outline 4 screen pixels wide after the canvas is
			// scaled.
			paint.setStrokeWidth(4 / scale());
			canvas.drawRect(mCrop, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Later events move the box by the finger's whole travel since the down event,
			// measured from the corner saved here, so rounding never adds up.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
				downLeft = mCrop.left;
				downTop = mCrop.top;
			} else {
				// Screen travel divided by the scale gives photo pixels; at scale 1.6 a 300 px
				// drag is 188.
				int left = downLeft + Math.round((event.getX() - downX) / scale());
				int top = downTop + Math.round((event.getY() - downY) / scale());
				// The box is held inside the photo; with a 200 x 100 photo and a 100-wide box,
				// left stays between 0 and 100.
				mCrop.offsetTo(
						Math.max(0, Math.min(left, mBitmap.getWidth() - mCrop.width())),
						Math.max(0, Math.min(top, mBitmap.getHeight() - mCrop.height())));
				invalidate();
			}
			return true;
		}
	}
}
