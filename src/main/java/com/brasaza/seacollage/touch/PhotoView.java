package com.brasaza.seacollage.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An overlay on the canvas. Its picture is its background, so its only child is ever the
 * selection outline. A touch selects it and a drag moves it.
 */
public class PhotoView extends RelativeLayout {

	public interface OnPhotoListener {
		void onModifyPhoto(PhotoView view);
	}

	private OnPhotoListener listener;
	private View rlcontrol, rltext, rlMore, rlstickercontrol;
	private ImageView ivBoder;
	private float downX, downY;

	public PhotoView(Context context) {
		super(context);
	}

	public void setListener(OnPhotoListener listener, View rlcontrol, View rltext,
			View rlMore, View rlstickercontrol, ImageView ivBoder) {
		this.listener = listener;
		this.rlcontrol = rlcontrol;
		this.rltext = rltext;
		this.rlMore = rlMore;
		this.rlstickercontrol = rlstickercontrol;
		this.ivBoder = ivBoder;
	}

	@SuppressWarnings("deprecation")
	public void setImage(Bitmap bm) {
		setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
	}

	// places the top-left corner in the parent
	public void setXY(int x, int y) {
		setX(x);
		setY(y);
	}

	public void RotateView(float deg) {
		setRotation(getRotation() + deg);
	}

	// grows by d of the original size; a negative d shrinks
	public void ZoomView(float d) {
		setScaleX(getScaleX() + d);
		setScaleY(getScaleY() + d);
	}

	public void MoveViewHorizontal(int px) {
		setX(getX() + px);
	}

	public void MoveViewVertical(int px) {
		setY(getY() + px);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (ivBoder.getParent() != null) {
				((ViewGroup) ivBoder.getParent()).removeView(ivBoder);
			}
			addView(ivBoder);
			rlstickercontrol.setVisibility(View.VISIBLE);
			rlcontrol.setVisibility(View.GONE);
			rltext.setVisibility(View.GONE);
			rlMore.setVisibility(View.GONE);
			listener.onModifyPhoto(this);
			downX = event.getRawX() - getX();
			downY = event.getRawY() - getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			setX(event.getRawX() - downX);
			setY(event.getRawY() - downY);
		}
		return true;
	}
}
