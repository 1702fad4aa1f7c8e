/*
 * Robolectric tests of the FrameActivity editor. They cover the first frame and its "+" marks, a
 * rebuilt activity, the frame panel, the hue slider and reset, blur, the closing dialog, and the
 * More, Close and Next buttons. Each test starts the editor with Ui.start and reads canvas pixels
 * with Ui.canvas, comparing colours through Ui.near. PhotoSlotTest also uses assertPlusOn.
 */
package com.brasaza.seacollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

// The default screen is 320 x 470 px, so the canvas is 320 x 360 and frame_00001's holes are
// centred near (86, 97) and (234, 263); frame_00002's are mirrored.
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

	/**
	 * The first frame's edge and middle colours, and the second frame's edge colour.
	 */
	static final int BLUE = 0xff1e88e5, PINK = 0xffe91e63, GREEN = 0xff43a047;

	static void assertPlusOn(FrameActivity a, String plus, int x, int y) throws Exception {
		View v = Ui.get(a, plus);
		assertSame(a.findViewById(R.id.rlsave), v.getParent());
		// The "+" must be a direct child of the canvas, with its centre within 12 px of the hole's
		// centre.
		assertEquals(x, v.getLeft() + v.getWidth() / 2, 12);
		assertEquals(y, v.getTop() + v.getHeight() / 2, 12);
	}

	@Test
	public void startShowsFirstFrameWithPlusOnItsHoles() throws Exception {
		FrameActivity a = Ui.start();
		Bitmap c = Ui.canvas(a);
		assertEquals(320, c.getWidth());
		assertEquals(360, c.getHeight());
		assertTrue(Ui.near(c.getPixel(3, 356), BLUE));
		assertTrue(Ui.near(c.getPixel(160, 180), PINK));
		// Canvas (110, 97) lies inside the first hole and is fully transparent, so a slot photo
		// behind it can show.
		assertEquals(0, Color.alpha(c.getPixel(110, 97)));
		assertPlusOn(a, "ivOne", 86, 97);
		assertPlusOn(a, "ivTwo", 234, 263);
	}

	// as after a rotation: the editor is rebuilt from its saved state
	@Test
	public void recreatedEditorShowsFrameAndAnswersTools() throws Exception {
		ActivityController<FrameActivity> c = Robolectric.buildActivity(FrameActivity.class).setup();
		// recreate destroys the activity and builds it again from its saved state.
		FrameActivity a = c.recreate().get();
		Ui.idle();
		assertTrue(Ui.near(Ui.canvas(a).getPixel(160, 180), PINK));
		assertPlusOn(a, "ivOne", 86, 97);
		Ui.click(a, R.id.btnMore);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlMore).getVisibility());
	}

	@Test
	public void framePanelListsThumbnailsAndTapAppliesFrame() throws Exception {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnLoadframe);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlcontrol).getVisibility());
		// One thumbnail for each frame, so two.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.rootlayout)).getChildCount());
		Ui.pick(a, 1);
		assertTrue(Ui.near(Ui.canvas(a).getPixel(3, 3), GREEN));
		assertPlusOn(a, "ivOne", 234, 97);
		assertPlusOn(a, "ivTwo", 86, 263);
	}

	@Test
	public void hueSliderShiftsFrameColoursAndResetRestoresThem() {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnLoadframe);
		SeekBar hue = a.findViewById(R.id.sbhue);
		float[] c = Ui.center(hue);
		// Dragging a quarter of the bar to the right from its middle takes the progress above 220.
		// Reset brings it back to 180, where the colours are the same as at the start.
		Ui.drag(a, c[0], c[1], c[0] + hue.getWidth() / 4f, c[1]);
		assertTrue(hue.getProgress() > 220);
		assertFalse(Ui.near(Ui.canvas(a).getPixel(160, 180), PINK));
		assertFalse(Ui.near(Ui.canvas(a).getPixel(3, 3), BLUE));
		Ui.click(a, R.id.tvReset);
		assertEquals(180, hue.getProgress());
		assertTrue(Ui.near(Ui.canvas(a).getPixel(160, 180), PINK));
		assertTrue(Ui.near(Ui.canvas(a).getPixel(3, 3), BLUE));
	}

	@Test
	public void blurSoftensFrameAndOutlinesCentreUntilTappedAgain() {
		FrameActivity a = Ui.start();
		Bitmap plain = Ui.canvas(a);
		Ui.click(a, R.id.btnBlur);
		Bitmap blurred = Ui.canvas(a);
		// x 20 is pink, beside the blue edge, and outside the centre, which starts at 320 / 12
		assertTrue(Ui.near(plain.getPixel(20, 180), PINK));
		assertFalse(Ui.near(blurred.getPixel(20, 180), PINK));
		// The centre outline starts at x 26, which is 320 / 12 with the fraction dropped.
		assertEquals(Color.WHITE, blurred.getPixel(26, 180));
		// The centre itself is not blurred.
		assertEquals(plain.getPixel(160, 180), blurred.getPixel(160, 180));
		Ui.click(a, R.id.btnBlur);
		// A second tap gives back the plain canvas exactly, pixel for pixel.
		assertTrue(Ui.canvas(a).sameAs(plain));
	}

	@Test
	public void homeAndBackAskBeforeClosing() {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnHome);
		AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to back to home?", shadowOf(home).getMessage());
		home.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.idle();
		assertFalse(a.isFinishing());
		// A full Back press, key down and then key up, opens a new dialog with the same question.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Ui.idle();
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(home, back);
		assertEquals("Do you want to back to home?", shadowOf(back).getMessage());
		// Yes closes the editor.
		back.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void moreTogglesPanelCloseHidesToolsNextScrollsToolRow() {
		FrameActivity a = Ui.start();
		View more = a.findViewById(R.id.rlMore);
		Ui.click(a, R.id.btnMore);
		assertEquals(View.VISIBLE, more.getVisibility());
		Ui.click(a, R.id.btnMore);
		assertEquals(View.GONE, more.getVisibility());
		Ui.click(a, R.id.btnLoadframe);
		Ui.click(a, R.id.tvClose);
		assertEquals(View.GONE, a.findViewById(R.id.rlcontrol).getVisibility());
		HorizontalScrollView row = a.findViewById(R.id.hsvcontrol);
		Ui.click(a, R.id.btnnextcontrol);
		// The row scrolls over time, so the looper is run for a second; each tap on Next moves it
		// 100 px.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(100, row.getScrollX());
	}
}
