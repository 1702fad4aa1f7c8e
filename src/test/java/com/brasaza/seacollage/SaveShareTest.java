/*
 * Drives the collage screen through Robolectric to check two things: that saving writes a JPEG
 * under Utils.targetPath, records it with the content resolver and opens the album, and that
 * sharing hands a JPEG of the canvas to a chooser. The save helper runs one save to completion and
 * returns the decoded image, so a test can compare pixels of successive saves. The album is then
 * built fresh to read what it lists.
 */
package com.brasaza.seacollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

	static Bitmap save(FrameActivity a) {
		// Running AsyncTask work inline makes the save finish inside the click, so the toast, the
		// started activity and the insert are all there to check at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Ui.click(a, R.id.btnSave);
		assertEquals("Save successful", ShadowToast.getTextOfLatestToast());
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// Takes the latest insert, so after two saves this reads the second file.
		List<InsertStatement> inserts = shadowOf(a.getContentResolver()).getInsertStatements();
		String path = inserts.get(inserts.size() - 1).getContentValues()
				.getAsString(MediaStore.Images.Media.DATA);
		assertTrue(new File(path).getName().matches("\\d{8}\\d{13}\\.jpg"));
		// The file must lie directly in Utils.targetPath, not in a folder below it.
		assertEquals(new File(Utils.targetPath, new File(path).getName()).getPath(), path);
		return BitmapFactory.decodeFile(path);
	}

	@Test
	public void twoSavesMakeTwoJpegsAndAlbumListsNewestFirst() throws Exception {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnLoadFullSticker);
		Ui.pick(a, 0);
		Bitmap first = save(a);
		// A short pause between saves so the two names differ; the album check below relies on
		// their sorted order.
		Thread.sleep(5);
		// Removing the sticker makes the second save show the pink ground at (130, 230), where the
		// first save showed orange.
		Ui.click(a, R.id.btnDelete);
		Bitmap second = save(a);
		assertTrue(Ui.near(first.getPixel(3, 3), FrameActivityTest.BLUE));
		assertTrue(Ui.near(first.getPixel(130, 230), 0xffff9800));
		assertTrue(Ui.near(second.getPixel(130, 230), FrameActivityTest.PINK));
		assertEquals(2, shadowOf(a.getContentResolver()).getInsertStatements().size());

		String[] saved = new File(Utils.targetPath).list();
		java.util.Arrays.sort(saved);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		ViewGroup scroll = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup list = (ViewGroup) scroll.getChildAt(0);
		assertEquals(2, list.getChildCount());
		// Names sort ascending, so saved[1] is the later one; the album must put it first and tag
		// each view with its file name.
		assertEquals(saved[1], list.getChildAt(0).getTag());
		assertEquals(saved[0], list.getChildAt(1).getTag());
		assertNotNull(((ImageView) list.getChildAt(0)).getDrawable());
	}

	@Test
	public void shareOffersJpegOfCanvasThroughChooser() {
		FrameActivity a = Ui.start();
		Ui.click(a, R.id.btnShare);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share photo", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file is Utils.mOriginalPhotoPath, decoded next to check that it holds the
		// canvas: 320 px wide, pink near its middle.
		assertEquals(Uri.fromFile(new File(Utils.mOriginalPhotoPath)), stream);
		Bitmap jpeg = BitmapFactory.decodeFile(stream.getPath());
		assertEquals(320, jpeg.getWidth());
		assertTrue(Ui.near(jpeg.getPixel(160, 180), FrameActivityTest.PINK));
	}
}
