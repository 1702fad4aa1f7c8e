/*
 * Robolectric tests of the drawing tool, driven through the Ui helpers. One test draws two colours
 * across the frame's holes. It checks that each colour gets its own DrawingView, that undo removes
 * the newest one, and that the shared file keeps what is left. The other test checks that a draw
 * asset named by no colour is refused.
 */
package com.brasaza.seacollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Strokes cross the frame's holes, where the canvas is otherwise see-through.
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	static final int PINK = 0xffff3366, BLUE = 0xff3399ff;

	@Test
	public void eachColourPaintsOnItsOwnLayerAndUndoRemovesNewestFirst() {
		FrameActivity a = Ui.start();
		// This is the screen y of the canvas top, taking the 360 px canvas as centred on rlsave.
		int top = (int) (Ui.center(a.findViewById(R.id.rlsave))[1] - 180);
		Ui.click(a, R.id.btnLoadDrawing);
		// The panel lists two draw colours.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.rootlayout)).getChildCount());
		Ui.pick(a, 1);
		assertEquals(View.GONE, a.findViewById(R.id.rlcontrol).getVisibility());
		Ui.drag(a, 40, top + 100, 280, top + 100);
		Ui.click(a, R.id.btnLoadDrawing);
		Ui.pick(a, 0);
		// This stroke crosses the second hole, near canvas y 263.
		Ui.drag(a, 40, top + 245, 280, top + 245);
		assertEquals(2, Ui.children(a, R.id.rlsave, DrawingView.class).size());
		Bitmap c = Ui.canvas(a);
		assertTrue(Ui.near(c.getPixel(110, 100), PINK));
		assertTrue(Ui.near(c.getPixel(234, 245), BLUE));
		Ui.click(a, R.id.btnDelete);
		c = Ui.canvas(a);
		assertTrue(Ui.near(c.getPixel(110, 100), PINK));
		// Undo took away only the newer layer, the blue one.
		assertFalse(Ui.near(c.getPixel(234, 245), BLUE));
		Ui.click(a, R.id.btnShare);
		Bitmap shared = BitmapFactory.decodeFile(Utils.mOriginalPhotoPath);
		assertTrue(Ui.near(shared.getPixel(110, 100), PINK));
	}

	@Test
	public void drawAssetNamedByNoColourIsRefused() {
		FrameActivity a = Ui.start();
		// "brush" is no colour, so a DrawingView could not take it; a toast is shown and no layer
		// is added.
		a.ApplyDraw("draw/brush.png");
		assertEquals("Couldn't add this color, please select other color.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(Ui.children(a, R.id.rlsave, DrawingView.class).isEmpty());
	}
}
