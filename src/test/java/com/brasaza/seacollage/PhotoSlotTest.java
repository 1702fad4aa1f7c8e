/*
 * Robolectric tests of filling a frame hole with a photo. Tapping a "+" opens a picker, the test
 * answers the camera or gallery request, the photo goes through a real CropImageActivity, and the
 * result becomes a PhotoView slot over the hole. camera chains the helpers: it picks the camera,
 * writes the photo through the requested output URI, returns RESULT_OK, then saves the crop
 * unmoved. MediaScanner is registered under the MediaStore authority before the editor starts.
 */
package com.brasaza.seacollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.brasaza.seacollage.touch.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

// The camera and the gallery are other apps: the test answers for them. The crop screen runs.
@RunWith(RobolectricTestRunner.class)
public class PhotoSlotTest {

	// The device's media scanner, which Android asks for a URI before it hands a file:// output
	// to the camera; this one answers with the file's own URI.
	public static class MediaScanner extends InternalStorageContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The answer is the file URI of the path passed as arg.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * The two halves of the test photo.
	 */
	static final int RED = 0xffd50000, CYAN = 0xff00b8d4;

	// a 200 x 100 JPEG, red on the left half and cyan on the right
	static void writePhoto(OutputStream out) throws Exception {
		Bitmap bm = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bm.eraseColor(RED);
		Canvas c = new Canvas(bm);
		// The clip limits cyan to x 100 to 200.
		c.clipRect(100, 0, 200, 100);
		c.drawColor(CYAN);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	// taps the slot's "+" and picks item 0 (camera) or 1 (gallery) in the picker
	static Intent pick(FrameActivity a, String plus, int item) throws Exception {
		Ui.tap(a, (View) Ui.get(a, plus));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick a photo", shadowOf(picker).getTitle());
		shadowOf(picker).clickOnItem(item);
		// The intent that the chosen picker item started for a result.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	// answers the request that startCropImage made with the crop screen's own result
	static Activity crop(FrameActivity a, String button, float dragX) {
		// The request must go to CropImageActivity and carry the shared temp path. The crop screen
		// is then run on that same intent.
		IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(Utils.mOriginalPhotoPath, request.intent.getStringExtra("image-path"));
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
		Ui.idle();
		// With dragX 0 the box stays centred. A 300 px drag carries it past its limit, so it is
		// held at left 100, over the cyan half.
		Ui.drag(crop, 160, 80, 160 + dragX, 80);
		// Each button is found by its label among the crop screen's touchables.
		for (View v : crop.getWindow().getDecorView().getTouchables()) {
			if (button.equals(((android.widget.Button) v).getText().toString())) {
				v.performClick();
			}
		}
		assertTrue(crop.isFinishing());
		// The crop screen's result code goes back to the editor with no data.
		shadowOf(a).receiveResult(request.intent, shadowOf(crop).getResultCode(), null);
		Ui.idle();
		return crop;
	}

	static FrameActivity camera(String storage) throws Exception {
		// Mounted storage puts the temp photo on external storage, and removed storage puts it in
		// the files folder through the provider.
		ShadowEnvironment.setExternalStorageState(storage);
		// a device has this folder; Robolectric's storage starts empty
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		FrameActivity a = Ui.start();
		Intent camera = pick(a, "ivOne", 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written through the EXTRA_OUTPUT URI, the way a camera app would.
		writePhoto(a.getContentResolver().openOutputStream(out));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		crop(a, "Save", 0);
		return a;
	}

	static PhotoView slot(FrameActivity a, String name) throws Exception {
		PhotoView pv = Ui.get(a, name);
		assertSame(a.findViewById(R.id.rlsave), pv.getParent());
		return pv;
	}

	@Test
	public void cameraPhotoWithStorageMountedSitsInTheTappedSlot() throws Exception {
		FrameActivity a = camera(Environment.MEDIA_MOUNTED);
		assertTrue(Utils.mOriginalPhotoPath.startsWith(Environment.getExternalStorageDirectory().getPath()));
		slot(a, "pvstickerOne");
		// Filling the slot takes its "+" off the canvas.
		assertNull(((View) Ui.get(a, "ivOne")).getParent());
		// the centred square of the photo: red on the left of the hole, cyan on the right
		assertTrue(Ui.near(Ui.canvas(a).getPixel(60, 97), RED));
		assertTrue(Ui.near(Ui.canvas(a).getPixel(112, 97), CYAN));
	}

	@Test
	public void cameraPhotoWithoutStorageIsWrittenThroughTheProvider() throws Exception {
		FrameActivity a = camera(Environment.MEDIA_REMOVED);
		assertEquals(new File(a.getFilesDir(), "tempphoto.jpg").getPath(), Utils.mOriginalPhotoPath);
		slot(a, "pvstickerOne");
		assertTrue(Ui.near(Ui.canvas(a).getPixel(60, 97), RED));
	}

	@Test
	public void galleryPhotoCroppedElsewhereFillsTheOtherSlot() throws Exception {
		FrameActivity a = Ui.start();
		Intent gallery = pick(a, "ivTwo", 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		writePhoto(new FileOutputStream(picked));
		// The gallery answers with the file's URI as the intent data.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// the crop box dragged to the far right keeps the cyan half alone
		crop(a, "Save", 300);
		slot(a, "pvstickerTwo");
		assertTrue(Ui.near(Ui.canvas(a).getPixel(208, 263), CYAN));
		assertTrue(Ui.near(Ui.canvas(a).getPixel(260, 263), CYAN));
	}

	@Test
	public void cancelledCropLeavesThePlus() throws Exception {
		FrameActivity a = Ui.start();
		Intent camera = pick(a, "ivOne", 0);
		// The photo is written straight to the temp path, which the crop screen then reads.
		writePhoto(new FileOutputStream(Utils.mOriginalPhotoPath));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// Cancel returns RESULT_CANCELED, so no slot is made.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop(a, "Cancel", 0)).getResultCode());
		assertNull(Ui.get(a, "pvstickerOne"));
		FrameActivityTest.assertPlusOn(a, "ivOne", 86, 97);
	}

	@Test
	public void slotPhotoFollowsNewFrameAndDeletingItGivesThePlusBack() throws Exception {
		FrameActivity a = camera(Environment.MEDIA_REMOVED);
		PhotoView photo = slot(a, "pvstickerOne");
		Ui.click(a, R.id.btnLoadframe);
		Ui.pick(a, 1);
		Ui.click(a, R.id.tvClose);
		// The slot photo moved to the new frame's first hole, centred near x 234.
		assertEquals(234, photo.getX() + photo.getWidth() / 2, 12);
		float[] canvas = Ui.center(a.findViewById(R.id.rlsave));
		// Canvas (234, 97) is turned into screen coordinates, taking the 320 x 360 canvas as
		// centred on rlsave.
		Ui.tap(a, canvas[0] - 160 + 234, canvas[1] - 180 + 97);
		assertEquals(1, photo.getChildCount());
		Ui.click(a, R.id.btndeleteSticker);
		// Deleting the photo brings its "+" back on the current frame's hole.
		assertNull(photo.getParent());
		FrameActivityTest.assertPlusOn(a, "ivOne", 234, 97);
	}
}
