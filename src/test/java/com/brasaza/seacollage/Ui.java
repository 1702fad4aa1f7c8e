/*
 * Helpers that act on an activity as a user would and read back what it shows. Each input helper
 * dispatches its events and then drains the main looper, so views and posted work have settled
 * before the test asserts; start does the same after building the launcher's activity. The pixel
 * helpers pair with near, which lets colours read from a drawn or decoded bitmap differ slightly
 * from the expected value.
 */
package com.brasaza.seacollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the tests do as a user: start the app, click, touch, look at the canvas. */
final class Ui {

	static FrameActivity start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails fast if the manifest's launcher entry is not FrameActivity, since the result is
		// used as one.
		if (!FrameActivity.class.getName().equals(launch.getComponent().getClassName())) {
			throw new AssertionError("the launcher starts " + launch.getComponent());
		}
		// setup takes the activity through to visible, so its views have a size before the idle.
		FrameActivity a = Robolectric.buildActivity(FrameActivity.class, launch).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		// performClick runs the listener at once; the idle then runs anything it posted to the
		// main looper.
		a.findViewById(id).performClick();
		idle();
	}

	static Bitmap canvas(Activity a) {
		View v = a.findViewById(R.id.rlsave);
		// The bitmap is the view's own size, so pixel coordinates in tests count from the top-left
		// of rlsave, not of the window.
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}

	// a finger put down at (x1, y1) in the window, moved to (x2, y2) and lifted
	static void drag(Activity a, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Four moves at even quarter steps, 20 ms apart, then the lift at 100 ms: from (0, 0) to
		// (100, 40) the moves land at (25, 10), (50, 20), (75, 30) and (100, 40).
		for (int i = 1; i <= 4; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	static void tap(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Lift 50 ms after touching down at the same point, with no move between.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void tap(Activity a, View v) {
		float[] c = center(v);
		tap(a, c[0], c[1]);
	}

	// the view's centre in the window
	static float[] center(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// A 100 x 50 view at (10, 20) gives (60, 45).
		return new float[] { at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f };
	}

	// taps the item at this position of the tool panel's list
	static void pick(Activity a, int position) {
		tap(a, ((ViewGroup) a.findViewById(R.id.rootlayout)).getChildAt(position));
	}

	/**
	 * Keeps only the direct children that are instances of type, in child order; other children
	 * are skipped and nested views are not searched.
	 */
	static <T extends View> List<T> children(Activity a, int id, Class<T> type) {
		ViewGroup g = a.findViewById(id);
		List<T> list = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			if (type.isInstance(g.getChildAt(i))) {
				list.add(type.cast(g.getChildAt(i)));
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static boolean near(int color, int expected) {
		// Compares red, green and blue separately and ignores alpha; each must differ by less than
		// 12, so 0xff2196f3 against 0xff2a90f0 (differences 9, 6 and 3) passes.
		return Math.abs((color >> 16 & 0xff) - (expected >> 16 & 0xff)) < 12
				&& Math.abs((color >> 8 & 0xff) - (expected >> 8 & 0xff)) < 12
				&& Math.abs((color & 0xff) - (expected & 0xff)) < 12;
	}
}
