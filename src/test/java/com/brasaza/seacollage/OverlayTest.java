/*
 * Robolectric tests of the canvas overlays: stickers and samples from the panels, text turned into
 * a bitmap, selection by touch with the sticker controls, and undo. overlays lists the PhotoView
 * children of rlsave in the order they were added. shows scans the middle row of an overlay's
 * background bitmap for one exact colour.
 */
package com.brasaza.seacollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brasaza.seacollage.touch.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	static List<PhotoView> overlays(FrameActivity a) {
		return Ui.children(a, R.id.rlsave, PhotoView.class);
	}

	static boolean shows(PhotoView v, int color) {
		Bitmap bm = ((BitmapDrawable) v.getBackground()).getBitmap();
		// Only the middle row is checked, which text glyphs cross, and a match must be exact.
		for (int x = 0; x < bm.getWidth(); x++) {
			if (bm.getPixel(x, bm.getHeight() / 2) == color) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void stickerAndSampleAreAddedHalfCanvasWideAt50x150() {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnLoadFullSticker);
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.rootlayout)).getChildCount());
		Ui.pick(a, 0);
		Ui.click(a, R.id.btnLoadSample);
		Ui.pick(a, 1);
		List<PhotoView> views = overlays(a);
		// Each overlay's tag is the asset path it was loaded from.
		assertEquals("sticker2/sticker_01.png", views.get(0).getTag());
		assertEquals("sticker1/text_02.png", views.get(1).getTag());
		for (PhotoView v : views) {
			// Each new overlay starts at canvas (50, 150) and is half of the 320 px canvas wide.
			assertEquals(50, v.getX(), 0);
			assertEquals(150, v.getY(), 0);
			assertEquals(160, v.getWidth());
		}
		// Canvas (130, 230) lies inside an overlay, which spans x 50 to 210.
		assertTrue(Ui.near(Ui.canvas(a).getPixel(130, 230), 0xffff9800));
	}

	@Test
	public void textIsAddedRecolouredRefontedAndRemovedWhenEmpty() {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnLoadTextFont);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rltext).getVisibility());
		EditText edit = a.findViewById(R.id.edttext);
		// The spaces are trimmed off when the text is added; the field later shows "Hi".
		edit.setText(" Hi ");
		Ui.click(a, R.id.imgok);
		assertEquals(View.GONE, a.findViewById(R.id.rltext).getVisibility());
		PhotoView text = overlays(a).get(0);
		assertEquals("text", text.getTag());
		assertTrue(shows(text, 0xffffffff));
		// Kept so that its width can be compared after the font changes.
		Bitmap sweetness = ((BitmapDrawable) text.getBackground()).getBitmap();
		// colour #ff3366, then the other font: the same overlay is drawn again each time
		((ViewGroup) a.findViewById(R.id.llcolor)).getChildAt(2).performClick();
		assertTrue(shows(text, 0xffff3366));
		((ViewGroup) a.findViewById(R.id.llfont)).getChildAt(0).performClick();
		assertSame(text, overlays(a).get(0));
		assertEquals(1, overlays(a).size());
		assertTrue(shows(text, 0xffff3366));
		// The other font draws the same text at a different width.
		assertFalse(((BitmapDrawable) text.getBackground()).getBitmap().getWidth() == sweetness.getWidth());
		Ui.click(a, R.id.btnLoadTextFont);
		assertEquals("Hi", edit.getText().toString());
		edit.setText("");
		Ui.click(a, R.id.imgok);
		// Confirming empty text removes the text overlay.
		assertTrue(overlays(a).isEmpty());
	}

	@Test
	public void touchSelectsOneOverlayAndDragAndControlsActOnItAlone() {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnLoadFullSticker);
		Ui.pick(a, 0);
		Ui.pick(a, 1);
		Ui.click(a, R.id.tvClose);
		PhotoView first = overlays(a).get(0), second = overlays(a).get(1);
		float[] c = Ui.center(second);
		// The second overlay is on top. Dragging it 100 right and 50 up moves it from (50, 150) to
		// (150, 100), and the selection outline becomes its only child.
		Ui.drag(a, c[0], c[1], c[0] + 100, c[1] - 50);
		assertEquals(1, second.getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlstickercontrol).getVisibility());
		assertEquals(150, second.getX(), 0);
		assertEquals(100, second.getY(), 0);
		// The second overlay has moved away, so its old centre now hits the first one.
		Ui.tap(a, c[0], c[1]);
		assertEquals(1, first.getChildCount());
		// There is only one outline view, so selecting the first overlay takes it off the second.
		assertEquals(0, second.getChildCount());
		Ui.click(a, R.id.btnrotateleft);
		Ui.click(a, R.id.btnzoomin);
		Ui.click(a, R.id.btnleft);
		Ui.click(a, R.id.btnup);
		// Each button press turns by 10 degrees, zooms by 0.1 or moves by 10 px.
		assertEquals(-10, first.getRotation(), 0);
		assertEquals(1.1f, first.getScaleX(), 0.001);
		assertEquals(40, first.getX(), 0);
		assertEquals(140, first.getY(), 0);
		Ui.click(a, R.id.btnrotateright);
		Ui.click(a, R.id.btnzoomout);
		Ui.click(a, R.id.btnright);
		Ui.click(a, R.id.btndown);
		assertEquals(0, first.getRotation(), 0);
		assertEquals(1, first.getScaleX(), 0.001);
		assertEquals(50, first.getX(), 0);
		assertEquals(150, first.getY(), 0);
		assertEquals(0, second.getRotation(), 0);
		assertEquals(150, second.getX(), 0);
		Ui.click(a, R.id.btndeleteSticker);
		// Delete removes only the selected overlay.
		assertEquals(List.of(second), overlays(a));
	}

	@Test
	public void undoRemovesNewestOverlayThenSaysFinishAll() {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnLoadFullSticker);
		Ui.pick(a, 0);
		Ui.click(a, R.id.btnLoadSample);
		Ui.pick(a, 0);
		// Undo removes the newest overlay, the sample.
		Ui.click(a, R.id.btnDelete);
		assertEquals("sticker2/sticker_01.png", overlays(a).get(0).getTag());
		assertEquals(1, overlays(a).size());
		Ui.click(a, R.id.btnDelete);
		assertTrue(overlays(a).isEmpty());
		Ui.click(a, R.id.btnDelete);
		// With nothing left to undo, a toast is shown instead.
		assertEquals("finish all!", ShadowToast.getTextOfLatestToast());
	}
}
