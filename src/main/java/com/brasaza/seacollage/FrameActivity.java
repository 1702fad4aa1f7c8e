/*
 * Runs a frame-collage editor: a frame bitmap from assets fills the canvas layout rlsave, its
 * transparent areas become up to two photo slots, and stickers, text bitmaps and drawing layers
 * are stacked on top before the whole canvas is rendered to a JPEG. Load wires every button,
 * builds the frame layers and ends by applying a default frame; ApplyFrame sets the shared bitmaps
 * mFilter, mHue and mCut and then calls DetectPoint, which places the plus icons that open the
 * photo picker. A picked photo passes through request codes 1 or 2, then the crop screen (3), then
 * addPhoto. Overlays are kept in listImage for undo, and whichever PhotoView currently holds
 * ivBoder as a child is the one the rotate, zoom, move and delete buttons act on.
 */
package com.brasaza.seacollage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.enrique.stackblur.StackBlurManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brasaza.seacollage.bitmap.BitmapLoader;
import com.brasaza.seacollage.bitmap.BitmapProcessing;
import com.brasaza.seacollage.bitmap.ColorFilterGenerator;
import com.brasaza.seacollage.touch.ComponentFactory;
import com.brasaza.seacollage.touch.PhotoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FrameActivity extends Activity implements PhotoView.OnPhotoListener {

	/**
	 * Assigned in initAds before the ad listener is set, so displayInterstitial always finds it
	 * non-null when the loaded callback fires.
	 */
	private InterstitialAd interstitial;
	/**
	 * Backing list shared by every adapter below; gridviewdeco positions index straight into it,
	 * and each Load* method clears it before filling it with asset paths for the new category.
	 */
	public ArrayList<String> itemListSticker;
	private HorizontalListView gridviewdeco;
	/**
	 * Category currently shown in gridviewdeco ("frames", "sticker1", "sticker2" or "draw");
	 * onItemClick uses it to pick which Apply* method a tapped thumbnail goes to.
	 */
	public String kindeffect;
	/**
	 * Set in Load as a third of the screen width and a quarter of that; for a 1080 px wide screen
	 * widthCollage is 360 and widthPlus is 90, the side of the square plus icons.
	 */
	private int widthCollage, widthPlus;
	private RelativeLayout rlcontrol;
	// frame
	private RelativeLayout rlframe;
	private ImageView imgframe;
	// text
	private RelativeLayout rltext;
	private EditText edttext;
	private ImageView imgok;
	private LinearLayout llcolor;
	/**
	 * Filled from the color_array resource; each entry is passed to Color.parseColor both to paint
	 * a swatch and to color the text.
	 */
	public ArrayList<String> colorList;
	private LinearLayout llfont;
	/**
	 * Empty until a color is tapped; text rendering substitutes "#ffffff" when it is still empty.
	 */
	public String kindcolor;
	/**
	 * Asset path of the chosen font, empty until one is tapped; text rendering substitutes
	 * "font/Sweetness.ttf" when it is still empty.
	 */
	public String kindfont;
	/**
	 * Title of the control panel; each button that opens the panel writes the name of the category
	 * it loads here.
	 */
	private TextView tvthongbao;
	/**
	 * Bound, in pixels (70dp), for decoding the thumbnails shown by the adapters.
	 */
	public int heightIcon;
	/**
	 * Overlays in the order they were added; pressBack removes the last one, and text views are
	 * looked up in it by their "text" tag.
	 */
	private ArrayList<View> listImage;
	/**
	 * One shared border view; being a child of a PhotoView marks that view as selected, and
	 * because a view can have only one parent it must be detached by RemoveBoder before AddBoder
	 * reattaches it.
	 */
	private ImageView ivBoder;
	private ImageView ivOne, ivTwo;
	/**
	 * Records which plus icon opened the picker, so addPhoto knows whether the cropped photo goes
	 * into slot one or slot two.
	 */
	private Boolean oneClick = true;
	private RelativeLayout rlMore;
	/**
	 * True while the background is blurred; every redraw of the frame uses it to choose
	 * CutBitmapWithLine with a blurred background or CutBitmapNoLine with the plain one.
	 */
	private Boolean isBlur = false;

	// hue
	private TextView tvhue;
	private SeekBar sbhue;
	/**
	 * Last photo decoded for a slot; callShowDialog opens the picker only while this is still
	 * null.
	 */
	private Bitmap bmOriginal;

	// reset image
	private TextView tvReset;
	/**
	 * Frame bitmap scaled to the canvas size; the editing buttons refuse to act while it is null,
	 * and its size drives the inner crop rectangle and DetectPoint.
	 */
	private Bitmap mFilter;
	/**
	 * Frame after the hue shift, or mFilter itself when no shift is applied; it is the source for
	 * both the background and the inner cut.
	 */
	private Bitmap mHue;
	/**
	 * Inner region of the frame, cropped inset by widthBoder on every side and shown in imgframe
	 * over the background.
	 */
	private Bitmap mCut;
	private Dialog progressDialog = null;
	private TextView tvClose;
	private ImageView btnnextcontrol;
	private HorizontalScrollView hsvcontrol;
	/**
	 * A twelfth of the screen width (90 px on a 1080 px screen); it is both the margin of imgframe
	 * inside the canvas and the inset of the crop rectangle taken from the frame, so the two stay
	 * aligned.
	 */
	private int widthBoder;
	// font
	private Typeface tf;
	/**
	 * Half the screen width; stickers are drawn at this width and text bitmaps are capped at twice
	 * it, that is the full screen width.
	 */
	private int widthIcon;
	private RelativeLayout rlsave;
	/**
	 * Latest photo-picker dialog; kept so a second tap does not stack another dialog and so
	 * addPhoto can dismiss it.
	 */
	private AlertDialog alert;

	/**
	 * Centres of the two photo slots in canvas pixels, computed by DetectPoint and reused to
	 * position plus icons and slot photos.
	 */
	private Point point1;
	private Point point2;
	private RelativeLayout rladjust;
	/**
	 * Photo views for the two slots, tagged "nono_1" and "nono_2"; DeleteSticker reads those tags
	 * to put the matching plus icon back.
	 */
	private PhotoView pvstickerOne = null;
	private PhotoView pvstickerTwo = null;
	private RelativeLayout rlstickercontrol;
	/**
	 * Last confirmed text; an empty value means the text overlay should not exist, and the color
	 * and font taps rebuild the text bitmap from it.
	 */
	private String textContent = "";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		// Loading AsyncTask here makes its static initialization run on the main thread before
		// SaveImage is ever created; any failure is ignored.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		super.onCreate(savedInstanceState);
		try {
			System.gc();
		} catch (Exception e) {
		}
		// Load runs on every create, also when the activity is restored from saved state.
		Load();

	}

	/**
	 * Builds the whole screen and must run after the base onCreate; the order inside matters
	 * because click handlers capture fields such as rlcontrol, rltext and rlstickercontrol that
	 * are only looked up further down, which works because no click can arrive before Load
	 * returns.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void Load() {
		setContentView(R.layout.activity_frame);
		bannerAds();
		// Storage state is read once and used to choose both the temporary photo file and the save
		// folder, falling back to internal files when external storage is not mounted.
		final String state = Environment.getExternalStorageState();

		// One temporary file serves as camera output, gallery copy, crop input and share output,
		// so each of those steps overwrites the previous content.
		File mFileTemp;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				mFileTemp = new File(Environment.getExternalStorageDirectory()
						+ File.separator + Environment.DIRECTORY_PICTURES,
						"tempphoto.jpg");
			} catch (Exception e) {
				mFileTemp = new File(Environment.getExternalStorageDirectory(),
						"tempphoto.jpg");
			}
		} else {
			mFileTemp = new File(FrameActivity.this.getFilesDir(),
					"tempphoto.jpg");
		}
		Utils.mOriginalPhotoPath = mFileTemp.getAbsolutePath();

		// Folder where finished collages are written by saveImage; it is created on first save if
		// missing.
		File root1;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				root1 = new File(Environment.getExternalStorageDirectory()
						+ File.separator + Environment.DIRECTORY_PICTURES
						+ File.separator + Utils.FolderSaved);
			} catch (Exception e) {
				root1 = new File(Environment.getExternalStorageDirectory()
						+ File.separator + Utils.FolderSaved);
			}
		} else {
			root1 = new File(FrameActivity.this.getFilesDir() + File.separator
					+ Utils.FolderSaved);
		}
		Utils.targetPath = root1.getAbsolutePath();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Canvas height is the screen height less 110dp kept for the rest of the layout; the
		// canvas width is the full screen width.
		Utils.height = (metrics.heightPixels - Utils
				.convertDpToPixel(110, this));
		Utils.width = metrics.widthPixels;

		heightIcon = Utils.convertDpToPixel(70, this);
		// Computed before loadListColors and the view setup because the frame layers and crop
		// rectangles below depend on it.
		widthBoder = Utils.width / 12;
		loadListColors();
		mFilter = null;

		// Slot centres start at the origin and keep those values if DetectPoint finds no
		// transparent pixel.
		point1 = new Point(0, 0);
		point2 = new Point(0, 0);
		listImage = new ArrayList<View>();
		itemListSticker = new ArrayList<String>();
		hsvcontrol = (HorizontalScrollView) findViewById(R.id.hsvcontrol);
		btnnextcontrol = (ImageView) findViewById(R.id.btnnextcontrol);
		rlMore = (RelativeLayout) findViewById(R.id.rlMore);

		// hue
		tvhue = (TextView) findViewById(R.id.tvhue);
		sbhue = (SeekBar) findViewById(R.id.sbhue);
		// The hue is applied only when the user lifts the finger, so dragging does not rebuild
		// bitmaps on every step.
		sbhue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					// Progress 180 is the neutral point (reset and ApplyFrame set it), so progress
					// 200 shifts the hue by +20 and progress 150 by -30; the shifted copy always
					// starts from the unshifted mFilter, so shifts never accumulate.
					mHue = HueBitmap(mFilter, ColorFilterGenerator.adjustColor(
							0, 0, 0, seekBar.getProgress() - 180));
					// Both branches rebuild the background and the inner cut so the two layers
					// keep the same hue; the blurred branch blurs only the background and outlines
					// the inner cut.
					if (isBlur == false) {
						rlframe.setBackgroundDrawable(new BitmapDrawable(
								mHue));
						// The crop rectangle is inset by widthBoder from mFilter's edges and
						// scaled into imgframe's current size.
						mCut = CutBitmapNoLine(mHue, new Rect(widthBoder,
								widthBoder, mFilter.getWidth() - widthBoder,
								mFilter.getHeight() - widthBoder), imgframe
								.getWidth(), imgframe.getHeight());
						imgframe.setImageBitmap(mCut);
					} else {
						rlframe.setBackgroundDrawable(new BitmapDrawable(
								BlurImage(mHue, 15)));
						mCut = CutBitmapWithLine(mHue, new Rect(widthBoder,
								widthBoder, mFilter.getWidth() - widthBoder,
								mFilter.getHeight() - widthBoder), imgframe
								.getWidth(), imgframe.getHeight());
						imgframe.setImageBitmap(mCut);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		// Reset drops the hue shift by pointing mHue back at mFilter and redrawing both layers,
		// keeping the current blur setting.
		tvReset = (TextView) findViewById(R.id.tvReset);
		tvReset.bringToFront();
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Returning the seek bar to 180 keeps it consistent with the unshifted frame
					// for the next drag.
					sbhue.setProgress(180);
					imgframe.setColorFilter(ColorFilterGenerator.adjustColor(0,
							0, 0, 0));
					mHue = mFilter;
					if (isBlur == false) {
						rlframe.setBackgroundDrawable(new BitmapDrawable(
								mHue));
						mCut = CutBitmapNoLine(mFilter, new Rect(widthBoder,
								widthBoder, mFilter.getWidth() - widthBoder,
								mFilter.getHeight() - widthBoder), imgframe
								.getWidth(), imgframe.getHeight());
						imgframe.setImageBitmap(mCut);
					} else {
						rlframe.setBackgroundDrawable(new BitmapDrawable(
								BlurImage(mHue, 15)));
						mCut = CutBitmapWithLine(mFilter, new Rect(widthBoder,
								widthBoder, mFilter.getWidth() - widthBoder,
								mFilter.getHeight() - widthBoder), imgframe
								.getWidth(), imgframe.getHeight());
						imgframe.setImageBitmap(mCut);
					}
				} catch (Exception e) {
				}
			}
		});

		// Close only hides the control panel; the loaded category and list stay as they were.
		tvClose = (TextView) findViewById(R.id.tvClose);
		tvClose.bringToFront();
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlcontrol.setVisibility(View.GONE);
			}
		});
		btnnextcontrol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Scrolls the control strip 100 px right, or to the end when less than 100 px
				// remain: with scrollX 0, visible width 500 and content width 1000, 0 + 500 + 100
				// < 1000 so it scrolls to 100; at scrollX 450 the test fails and it scrolls to the
				// end.
				if (hsvcontrol.getScrollX() + hsvcontrol.getWidth() + 100 < hsvcontrol
						.getChildAt(0).getMeasuredWidth()) {
					hsvcontrol.smoothScrollTo(hsvcontrol.getScrollX() + 100, 0);
				} else {
					hsvcontrol.smoothScrollTo(hsvcontrol.getChildAt(0)
							.getMeasuredWidth(), 0);
				}
			}
		});
		// home
		ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
		btnHome.bringToFront();
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button finishes the activity; the negative one just closes the
				// dialog.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							finish();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(
						FrameActivity.this);
				builder.setMessage("Do you want to back to home?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();

			}
		});
		// more
		final ImageView btnMore = (ImageView) findViewById(R.id.btnMore);
		btnMore.bringToFront();
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the extra menu deselects any overlay and closes the other panels, then
				// toggles the menu itself.
				RemoveBoder();
				rlcontrol.setVisibility(View.GONE);
				rltext.setVisibility(View.GONE);
				rlstickercontrol.setVisibility(View.GONE);
				if (rlMore.getVisibility() == View.VISIBLE) {
					rlMore.setVisibility(View.GONE);
				} else {
					rlMore.setVisibility(View.VISIBLE);
				}
			}
		});

		// load frames
		final ImageView btnFrame = (ImageView) findViewById(R.id.btnLoadframe);
		btnFrame.bringToFront();
		btnFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The frames panel is the one that shows the hue controls; the other categories
				// hide them.
				tvhue.setVisibility(View.VISIBLE);
				tvReset.setVisibility(View.VISIBLE);
				sbhue.setVisibility(View.VISIBLE);
				rlcontrol.setVisibility(View.VISIBLE);
				rltext.setVisibility(View.GONE);
				rlMore.setVisibility(View.GONE);
				RemoveBoder();
				rlstickercontrol.setVisibility(View.GONE);
				rladjust.setVisibility(View.GONE);
				tvthongbao.setText("Frames");
				LoadFrames();
			}
		});

		// blur
		final ImageView btnBlur = (ImageView) findViewById(R.id.btnBlur);
		btnBlur.bringToFront();
		btnBlur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlcontrol.setVisibility(View.GONE);
				rltext.setVisibility(View.GONE);
				rlMore.setVisibility(View.GONE);
				RemoveBoder();
				rlstickercontrol.setVisibility(View.GONE);
				rladjust.setVisibility(View.GONE);
				// Toggles blur and redraws both layers from mHue, so any hue shift survives
				// switching blur on or off.
				if (isBlur == true) {
					rlframe.setBackgroundDrawable(new BitmapDrawable(mHue));
					isBlur = false;
					mCut = CutBitmapNoLine(mHue, new Rect(widthBoder,
							widthBoder, mFilter.getWidth() - widthBoder,
							mFilter.getHeight() - widthBoder), imgframe
							.getWidth(), imgframe.getHeight());
					imgframe.setImageBitmap(mCut);

				} else {
					rlframe.setBackgroundDrawable(new BitmapDrawable(
							BlurImage(mHue, 15)));
					isBlur = true;
					mCut = CutBitmapWithLine(mHue, new Rect(widthBoder,
							widthBoder, mFilter.getWidth() - widthBoder,
							mFilter.getHeight() - widthBoder), imgframe
							.getWidth(), imgframe.getHeight());
					imgframe.setImageBitmap(mCut);
				}

			}
		});

		// load draw
		final ImageView btnDraw = (ImageView) findViewById(R.id.btnLoadDrawing);
		btnDraw.bringToFront();
		btnDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays null only while no frame has been decoded, so every editing action checks
				// it first.
				if (mFilter == null) {
					Toast.makeText(getApplicationContext(),
							"You must add frame before add draw",
							Toast.LENGTH_SHORT).show();
				} else {
					RemoveBoder();
					rlcontrol.setVisibility(View.VISIBLE);
					rltext.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					rlstickercontrol.setVisibility(View.GONE);
					tvhue.setVisibility(View.GONE);
					tvReset.setVisibility(View.GONE);
					sbhue.setVisibility(View.GONE);
					tvthongbao.setText("Draw - Using finger to draw");
					// Filling the list with drawing assets also sets kindeffect to "draw", which
					// makes a tapped thumbnail call ApplyDraw.
					LoadDraw();
				}

			}
		});

		// cute sticker
		final ImageView btnLoadStickerCute = (ImageView) findViewById(R.id.btnLoadFullSticker);
		btnLoadStickerCute.bringToFront();
		btnLoadStickerCute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilter == null) {
					Toast.makeText(getApplicationContext(),
							"You must add frame before add sticker",
							Toast.LENGTH_SHORT).show();
				} else {
					tvhue.setVisibility(View.GONE);
					tvReset.setVisibility(View.GONE);
					sbhue.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					rlcontrol.setVisibility(View.VISIBLE);
					rltext.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rladjust.setVisibility(View.GONE);
					tvthongbao.setText("Lovely Sticker");
					// Loads the "sticker2" asset folder into the list.
					LoadCuteSticker();
				}

			}
		});

		// on back press
		ImageView btnBack = (ImageView) findViewById(R.id.btnDelete);
		btnBack.bringToFront();
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as undo: after closing the panels it removes the most recently added
				// overlay.
				if (mFilter == null) {
					Toast.makeText(getApplicationContext(),
							"You must add frame delete something",
							Toast.LENGTH_SHORT).show();
				} else {
					rlcontrol.setVisibility(View.GONE);
					rltext.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rladjust.setVisibility(View.GONE);
					pressBack();
				}

			}
		});

		ImageView btnSave = (ImageView) findViewById(R.id.btnSave);
		btnSave.bringToFront();
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilter == null) {
					Toast.makeText(getApplicationContext(), "No photo to save",
							Toast.LENGTH_SHORT).show();
				} else {
					rlcontrol.setVisibility(View.GONE);
					rltext.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rladjust.setVisibility(View.GONE);
					// Panels are closed and the border removed before saving so neither appears in
					// the captured canvas.
					new SaveImage().execute();
				}
			}
		});

		ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.bringToFront();
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilter == null) {
					Toast.makeText(getApplicationContext(),
							"No photo to share", Toast.LENGTH_SHORT).show();
				} else {
					rlcontrol.setVisibility(View.GONE);
					rltext.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rladjust.setVisibility(View.GONE);
					// The canvas is written over the shared temporary file; an empty result marks
					// a failed write.
					String filename = saveImageTmp();
					if (filename == "") {
						Toast.makeText(getApplicationContext(),
								"Couldn't share photo, error",
								Toast.LENGTH_SHORT).show();
					} else {
						File fileShare = new File(filename);
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("image/jpeg");
						sharingIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(fileShare));

						// Request code 4 passes the result check in onActivityResult whatever the
						// outcome, but no case handles it, so returning from the chooser does
						// nothing.
						startActivityForResult(Intent.createChooser(
								sharingIntent, "Share photo"), 4);
					}
				}
			}
		});

		// load text
		final ImageView btnLoadText = (ImageView) findViewById(R.id.btnLoadTextFont);
		btnLoadText.bringToFront();
		btnLoadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilter == null) {
					Toast.makeText(getApplicationContext(),
							"You must add frame before add text",
							Toast.LENGTH_SHORT).show();
				} else {
					rlcontrol.setVisibility(View.GONE);
					// Opens the text editor prefilled with the last confirmed text so it can be
					// edited rather than retyped.
					rltext.setVisibility(View.VISIBLE);
					rlMore.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rladjust.setVisibility(View.GONE);
					edttext.setText(textContent);
				}
			}
		});

		final ImageView btnLoadSample = (ImageView) findViewById(R.id.btnLoadSample);
		btnLoadSample.bringToFront();
		btnLoadSample.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilter == null) {
					Toast.makeText(getApplicationContext(),
							"You must add frame before add text",
							Toast.LENGTH_SHORT).show();
				} else {
					tvhue.setVisibility(View.GONE);
					tvReset.setVisibility(View.GONE);
					sbhue.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					tvthongbao.setText("Sample text");
					rlcontrol.setVisibility(View.VISIBLE);
					rltext.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rladjust.setVisibility(View.GONE);
					// Despite the label, this loads the "sticker1" asset folder as stickers.
					LoadTextSample1();
				}
			}
		});
		// Each of the following buttons acts only on the selected overlay, the first PhotoView in
		// the canvas that holds the border.
		final ImageView btnrotateleft = (ImageView) findViewById(R.id.btnrotateleft);
		btnrotateleft.bringToFront();
		btnrotateleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RotateLeftSticker();
			}
		});
		final ImageView btnrotateright = (ImageView) findViewById(R.id.btnrotateright);
		btnrotateright.bringToFront();
		btnrotateright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RotateRightSticker();
			}
		});
		final ImageView btnzoomin = (ImageView) findViewById(R.id.btnzoomin);
		btnzoomin.bringToFront();
		btnzoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoomInSticker();
			}
		});
		final ImageView btnzoomout = (ImageView) findViewById(R.id.btnzoomout);
		btnzoomout.bringToFront();
		btnzoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoomOutSticker();
			}
		});
		final ImageView btnleft = (ImageView) findViewById(R.id.btnleft);
		btnleft.bringToFront();
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveLeftSticker();
			}
		});
		final ImageView btnright = (ImageView) findViewById(R.id.btnright);
		btnright.bringToFront();
		btnright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveRightSticker();
			}
		});
		final ImageView btnup = (ImageView) findViewById(R.id.btnup);
		btnup.bringToFront();
		btnup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveUpSticker();
			}
		});
		final ImageView btndown = (ImageView) findViewById(R.id.btndown);
		btndown.bringToFront();
		btndown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveDownSticker();
			}
		});
		final ImageView btndeleteSticker = (ImageView) findViewById(R.id.btndeleteSticker);
		btndeleteSticker.bringToFront();
		btndeleteSticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteSticker();
			}
		});

		// Empty strings mean nothing chosen yet; the text rendering code substitutes defaults at
		// use time.
		kindeffect = "";
		kindcolor = "";
		kindfont = "";
		rltext = (RelativeLayout) findViewById(R.id.rltext);
		imgok = (ImageView) findViewById(R.id.imgok);
		edttext = (EditText) findViewById(R.id.edttext);
		llcolor = (LinearLayout) findViewById(R.id.llcolor);
		llfont = (LinearLayout) findViewById(R.id.llfont);
		// Confirming text hides the editor and keyboard, then creates, updates or removes the
		// single text overlay tagged "text".
		imgok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rltext.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttext.getWindowToken(), 0);
				textContent = edttext.getText().toString().trim();
				// Empty text removes the overlay from the undo list and lets Utils clear the views
				// tagged "text" from the canvas.
				if (textContent.isEmpty()) {
					removeList("text");
					Utils.recycleImagesFromView(rlsave, "text");
				} else {
					if (kindfont.equals("")) {
						kindfont = "font/Sweetness.ttf";
					}
					if (kindcolor.equals("")) {
						kindcolor = "#ffffff";
					}
					Typeface tf = Typeface.createFromAsset(getAssets(),
							kindfont);

					// The text is rendered to a bitmap in the chosen color and font;
					// Color.parseColor and the font load can throw, which here is not caught.
					Bitmap btmp = Utils.convertStringtoBitmap(textContent,
							Color.parseColor(kindcolor), tf);
					// The existing text view is fetched, then every "text" entry is dropped from
					// the undo list, so the view is re-added once at the end of listImage and
					// becomes the newest undo step.
					PhotoView imageView = getPhotoView("text");
					removeList("text");
					if (imageView == null) {
						imageView = (PhotoView) ComponentFactory.create(0,
								FrameActivity.this);
						imageView.setListener(FrameActivity.this, rlcontrol,
								rltext, rlMore, rlstickercontrol, ivBoder);
						RelativeLayout.LayoutParams tableRowParams;
						// Bitmaps wider than twice widthIcon are shrunk to that width with the
						// height scaled to match: with a 1080 px cap a 1500x300 bitmap becomes
						// 1080x216; narrower bitmaps keep their own size.
						if (btmp.getWidth() > widthIcon * 2) {
							tableRowParams = new RelativeLayout.LayoutParams(
									widthIcon * 2, widthIcon * 2
											* btmp.getHeight() / btmp.getWidth());
							imageView.setLayoutParams(tableRowParams);
						} else {
							tableRowParams = new RelativeLayout.LayoutParams(
									btmp.getWidth(), btmp.getHeight());
							imageView.setLayoutParams(tableRowParams);
						}
						// A new text view starts at (50, 150); an existing one keeps its position
						// and only gets new size and image.
						imageView.setXY(50, 150);
						imageView.setTag("text");
						rlsave.addView(imageView);
					} else {
						RelativeLayout.LayoutParams tableRowParams;
						if (btmp.getWidth() > widthIcon * 2) {
							tableRowParams = new RelativeLayout.LayoutParams(
									widthIcon * 2, widthIcon * 2
											* btmp.getHeight() / btmp.getWidth());
							imageView.setLayoutParams(tableRowParams);
						} else {
							tableRowParams = new RelativeLayout.LayoutParams(
									btmp.getWidth(), btmp.getHeight());
							imageView.setLayoutParams(tableRowParams);
						}
					}
					imageView.setImage(btmp);
					listImage.add(imageView);
					// Border moves to the text view so the control buttons act on it next.
					RemoveBoder();
					AddBoder(imageView);
				}
			}
		});

		// Sizes are set here, after the listeners above, which only read them on later taps.
		widthIcon = Utils.width / 2;
		widthCollage = Utils.width / 3;
		widthPlus = widthCollage / 4;
		// The border fills whichever PhotoView it is added to.
		ivBoder = new ImageView(FrameActivity.this);
		ivBoder.setImageResource(R.drawable.bodertmp);
		ivBoder.setScaleType(ImageView.ScaleType.FIT_XY);
		ivBoder.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		ivOne = new ImageView(FrameActivity.this);
		ivOne.setImageResource(R.drawable.icon_plus);
		ivOne.setScaleType(ImageView.ScaleType.FIT_XY);
		// Each plus icon records its slot before opening the picker, so addPhoto puts the photo in
		// the right place.
		ivOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				oneClick = true;
				showDialogClick();
			}
		});
		ivTwo = new ImageView(FrameActivity.this);
		ivTwo.setImageResource(R.drawable.icon_plus);
		ivTwo.setScaleType(ImageView.ScaleType.FIT_XY);
		ivTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				oneClick = false;
				showDialogClick();
			}
		});
		rlstickercontrol = (RelativeLayout) findViewById(R.id.rlstickercontrol);
		// This layout is created but never attached; the buttons only hide it.
		rladjust = new RelativeLayout(FrameActivity.this);

		rlsave = (RelativeLayout) findViewById(R.id.rlsave);
		// The canvas is sized to exactly the computed width and height, which are also the bounds
		// used to scale frames and photos.
		RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
				Utils.width, Utils.height);
		rlsave.setLayoutParams(tableRowParams);
		// Tapping empty canvas deselects all overlays and closes every panel and the keyboard.
		rlsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rlcontrol.setVisibility(View.GONE);
				RemoveBoder();
				rlstickercontrol.setVisibility(View.GONE);
				rlMore.setVisibility(View.GONE);
				rltext.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttext.getWindowToken(), 0);
			}
		});

		// Background layer holding the full frame bitmap; added first, so photos later inserted at
		// index 0 sit below it and show through the frame's transparent pixels.
		rlframe = new RelativeLayout(FrameActivity.this);
		rlframe.setLayoutParams(new RelativeLayout.LayoutParams(Utils.width,
				Utils.height));
		rlsave.addView(rlframe);

		// Inner frame layer inset by widthBoder on the left and top and sized to the canvas less
		// two borders, matching the crop rectangle so the cut lines up with the background.
		imgframe = new ImageView(FrameActivity.this);
		RelativeLayout.LayoutParams tableRowParamsframe = new RelativeLayout.LayoutParams(
				Utils.width - widthBoder * 2, Utils.height - widthBoder * 2);
		tableRowParamsframe.setMargins(widthBoder, widthBoder, -widthBoder,
				-widthBoder);
		imgframe.setLayoutParams(tableRowParamsframe);
		imgframe.setScaleType(ImageView.ScaleType.FIT_XY);
		rlsave.addView(imgframe);

		rlcontrol = (RelativeLayout) findViewById(R.id.rlcontrol);
		rlcontrol.bringToFront();
		tvthongbao = (TextView) findViewById(R.id.tvthongbao);
		rlcontrol.setVisibility(View.GONE);
		// Giving the panel a click listener makes it consume its own taps; the handler only keeps
		// it shown.
		rlcontrol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rlcontrol.setVisibility(View.VISIBLE);
			}
		});
		gridviewdeco = (HorizontalListView) findViewById(R.id.rootlayout);
		gridviewdeco.bringToFront();

		gridviewdeco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// kindeffect decides the action; the item is read from the shared list by
				// position.
				if (kindeffect.equals("frames")) {
					ApplyFrame(itemListSticker.get(position));
				} else if (kindeffect.equals("sticker1")
						|| kindeffect.equals("sticker2")
						|| kindeffect.equals("sticker3")) {
					ApplySticker(itemListSticker.get(position));
				} else if (kindeffect.equals("draw")) {
					rlcontrol.setVisibility(View.GONE);
					ApplyDraw(itemListSticker.get(position));
				}
			}
		});

		RelativeLayout rlmainroot = (RelativeLayout) this
				.findViewById(R.id.rlmainroot);
		// The Sweetness font is applied to every text view under the root layout and kept in tf
		// for ImageAdapterEffect captions.
		tf = Typeface.createFromAsset(getAssets(), "font/Sweetness.ttf");
		Utils.overrideFonts(this, rlmainroot, tf);

		// text
		setColor();
		// set font
		setFont();
		// initAds
		initAds();
		// Applied last because ApplyFrame touches rlframe, imgframe, sbhue, rlsave and the plus
		// icons, all of which must exist by now.
		ApplyFrame("frames/frame_00001.png");
	}

	public void showDialogClick() {
		// A new picker opens only if none is showing, so repeated taps on a plus icon do not stack
		// dialogs.
		if (alert == null || !alert.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pick_a_photo);
			builder.setItems(R.array.select_photo,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Item 0 of the select_photo array starts the camera; any other item
							// opens the gallery.
							if (item == 0) {
								doTakePhotoAction();
							} else {
								doPickPhotoAction();
							}
						}
					});
			alert = builder.create();
			alert.show();
		}

	}

	/**
	 * With storage mounted the camera writes to the temporary file; otherwise it writes through
	 * InternalStorageContentProvider. Request code 1 leads to cropping, and a missing camera app
	 * is silently ignored.
	 */
	private void doTakePhotoAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(new File(
						Utils.mOriginalPhotoPath));
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {

		}
	}

	// Select from exists collection
	private void doPickPhotoAction() {
		// Request code 2: the chosen image is copied to the temporary file before cropping.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 to 3 continue only on success, so a cancelled camera, gallery or crop leaves the
		// canvas unchanged.
		if (resultCode == RESULT_OK || requestCode == 4) {
			switch (requestCode) {
			case 1:
				startCropImage();
				break;

			case 2:
				// Copying the picked content into the temporary file lets the crop screen always
				// read one local path; both streams are closed by the try-with-resources, and any
				// failure shows a toast instead of cropping.
				try (InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
								new File(Utils.mOriginalPhotoPath))) {
					copyStream(inputStream, fileOutputStream);
					startCropImage();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Couldn't add this photo, please select other photo.",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				addPhoto();
				break;
			}
		}
	}

	/**
	 * Passes the temporary file path as "image-path"; request code 3 brings the cropped result
	 * back to addPhoto.
	 */
	private void startCropImage() {
		Intent intent = new Intent(FrameActivity.this, CropImageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("image-path", Utils.mOriginalPhotoPath);
		startActivityForResult(intent, 3);
	}

	/**
	 * The photo is decoded bounded to the canvas size, and any earlier photo or plus icon in the
	 * chosen slot is removed before the new view is added.
	 */
	private void addPhoto() {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		bmOriginal = BitmapLoader.load(FrameActivity.this, new int[] {
				Utils.width, Utils.height }, Utils.mOriginalPhotoPath);
		if (oneClick == true) {
			if (pvstickerOne != null && pvstickerOne.getParent() != null) {
				rlsave.removeView(pvstickerOne);
			}
			if (ivOne.getParent() != null) {
				rlsave.removeView(ivOne);
			}
			pvstickerOne = (PhotoView) ComponentFactory.create(0,
					FrameActivity.this);
			pvstickerOne.setListener(FrameActivity.this, rlcontrol, rltext,
					rlMore, rlstickercontrol, ivBoder);
			pvstickerOne.setImage(bmOriginal);
			// Slot photos are a square of three quarters of the screen width, centred on the slot
			// point: with width 1080 the square is 810, so a centre of (400, 500) gives a position
			// of (-5, 95).
			RelativeLayout.LayoutParams stickerlayout = new RelativeLayout.LayoutParams(
					Utils.width * 3 / 4, Utils.width * 3 / 4);
			pvstickerOne.setLayoutParams(stickerlayout);
			pvstickerOne.setXY(point1.x - Utils.width * 3 / 4 / 2, point1.y
					- Utils.width * 3 / 4 / 2);
			pvstickerOne.setTag("nono_1");
			// Inserted at index 0 so the photo lies beneath the frame layers and is seen only
			// through the frame's transparent areas.
			rlsave.addView(pvstickerOne, 0);
		} else {
			if (pvstickerTwo != null && pvstickerTwo.getParent() != null) {
				rlsave.removeView(pvstickerTwo);
			}
			if (ivTwo.getParent() != null) {
				rlsave.removeView(ivTwo);
			}
			pvstickerTwo = (PhotoView) ComponentFactory.create(0,
					FrameActivity.this);
			pvstickerTwo.setListener(FrameActivity.this, rlcontrol, rltext,
					rlMore, rlstickercontrol, ivBoder);
			pvstickerTwo.setImage(bmOriginal);
			RelativeLayout.LayoutParams stickerlayout = new RelativeLayout.LayoutParams(
					Utils.width * 3 / 4, Utils.width * 3 / 4);
			pvstickerTwo.setLayoutParams(stickerlayout);
			pvstickerTwo.setXY(point2.x - Utils.width * 3 / 4 / 2, point2.y
					- Utils.width * 3 / 4 / 2);
			pvstickerTwo.setTag("nono_2");
			rlsave.addView(pvstickerTwo, 0);
		}

	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * owns them.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * The adapter reads itemListSticker directly, so paths added after setAdapter still appear;
	 * only files containing "thumb_" are listed, and ApplyFrame derives the full-size asset name
	 * from them.
	 */
	private void LoadFrames() {
		itemListSticker.clear();
		kindeffect = "frames";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list("frames");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterFrame myImageAdapter = new ImageAdapterFrame(this);
			gridviewdeco.setAdapter(myImageAdapter);
			for (String file : listFile) {
				if (file.contains("thumb_")) {
					myImageAdapter.add("frames/" + file);
				}
			}
		}
	}

	/**
	 * Every file in the "sticker2" folder is offered, with no thumbnail filter.
	 */
	private void LoadCuteSticker() {
		itemListSticker.clear();
		kindeffect = "sticker2";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list("sticker2");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			gridviewdeco.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add("sticker2/" + file);
			}
		}
	}

	/**
	 * Each path later becomes the name passed to DrawingView by ApplyDraw.
	 */
	private void LoadDraw() {
		itemListSticker.clear();
		kindeffect = "draw";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list("draw");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterDraw myImageAdapter = new ImageAdapterDraw(this);
			gridviewdeco.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add("draw/" + file);
			}
		}
	}

	/**
	 * Sets kindeffect to "sticker1", which onItemClick routes to ApplySticker like the other
	 * sticker folders.
	 */
	private void LoadTextSample1() {
		itemListSticker.clear();
		kindeffect = "sticker1";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list("sticker1");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			gridviewdeco.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add("sticker1/" + file);
			}
		}
	}

	public void ApplyFrame(String strName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Before Honeycomb the inNativeAlloc field is set through reflection where it exists;
			// any failure there is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				try {
					options.getClass().getField("inNativeAlloc")
							.setBoolean(options, true);
				} catch (Exception e) {
				}

			}
			// Disabling density scaling decodes the asset at its own pixel size before it is
			// resized to the canvas.
			options.inScaled = false;
			// Maps a thumbnail path to its full frame: "frames/thumb_frame_00001.jpg" becomes
			// "frames/frame_00001.png".
			strName = strName.replace("thumb_", "");
			strName = strName.replace(".jpg", ".png");
			AssetManager assetManager = getApplicationContext().getAssets();
			// An open or decode failure is swallowed here; if mFilter then ends up null, the calls
			// below throw and the outer catch shows a toast.
			try (InputStream istr = assetManager.open(strName)) {
				mFilter = BitmapFactory.decodeStream(istr, null, options);
				mFilter = BitmapProcessing.resizeBitmap(mFilter, Utils.width,
						Utils.height);
			} catch (IOException | OutOfMemoryError e) {
			}
			// Loading a frame drops any hue shift, and the seek bar is reset to match.
			mHue = mFilter;
			if (isBlur == false) {
				rlframe.setBackgroundDrawable(new BitmapDrawable(mHue));
				// With a 1080x1500 canvas and widthBoder 90 the source rectangle is (90, 90, 990,
				// 1410), drawn into a 900x1320 bitmap, which is the same size, so the inner region
				// is copied 1:1.
				mCut = CutBitmapNoLine(mHue,
						new Rect(widthBoder, widthBoder, mFilter.getWidth()
								- widthBoder, mFilter.getHeight() - widthBoder),
						Utils.width - widthBoder * 2, Utils.height - widthBoder
								* 2);
				imgframe.setImageBitmap(mCut);
			} else {
				rlframe.setBackgroundDrawable(new BitmapDrawable(BlurImage(
						mHue, 15)));
				mCut = CutBitmapWithLine(mHue,
						new Rect(widthBoder, widthBoder, mFilter.getWidth()
								- widthBoder, mFilter.getHeight() - widthBoder),
						Utils.width - widthBoder * 2, Utils.height - widthBoder
								* 2);
				imgframe.setImageBitmap(mCut);
			}
			sbhue.setProgress(180);
			imgframe.setImageBitmap(mCut);
			// Runs last because it scans the final, resized mFilter for transparent pixels to
			// place the photo slots.
			DetectPoint();
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					"Couldn't add this frame, please select other frame.",
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Decodes the sticker at its own pixel size, wraps it in a new PhotoView and adds it on top of
	 * the canvas and to the undo list; a failed decode leaves btmp null, the size calculation then
	 * throws, and a toast is shown.
	 */
	public void ApplySticker(String strName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				try {
					options.getClass().getField("inNativeAlloc")
							.setBoolean(options, true);
				} catch (Exception e) {
				}
			}
			options.inScaled = false;
			Bitmap btmp = null;
			AssetManager assetManager = getApplicationContext().getAssets();
			try (InputStream istr = assetManager.open(strName)) {
				btmp = BitmapFactory.decodeStream(istr, null, options);
			} catch (IOException | OutOfMemoryError e) {
			}
			PhotoView imageView = (PhotoView) ComponentFactory.create(0,
					FrameActivity.this);
			imageView.setListener(FrameActivity.this, rlcontrol, rltext, rlMore,
					rlstickercontrol, ivBoder);
			imageView.setImage(btmp);
			// Stickers are widthIcon wide with the height kept in proportion: with widthIcon 540 a
			// 200x100 bitmap becomes 540x270.
			RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
					widthIcon, widthIcon * btmp.getHeight() / btmp.getWidth());
			imageView.setLayoutParams(tableRowParams);
			imageView.setXY(50, 150);
			rlsave.addView(imageView);
			listImage.add(imageView);
			// The tag is the asset path, so stickers never match the "text" lookups.
			imageView.setTag(strName);
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					"Couldn't add this sticker, please select other sticker.",
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Each tap adds a new full-canvas DrawingView layer on top, named from the asset path with
	 * folder and extension stripped, for example "draw/x.png" becomes "x".
	 */
	public void ApplyDraw(String strName) {
		try {
			DrawingView imageView = new DrawingView(this);
			imageView.onCanvasInitialization(strName.replace(".png", "")
					.replace("draw/", ""));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rlsave.addView(imageView, lp);
			listImage.add(imageView);
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					"Couldn't add this color, please select other color.",
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	// press back
	private void pressBack() {
		// Undo removes the newest overlay from both the canvas and the list; an empty list only
		// shows a toast.
		if (listImage.size() > 0) {
			try {
				if (listImage.get(listImage.size() - 1) instanceof PhotoView) {
					PhotoView rl = (PhotoView) listImage.get(listImage.size() - 1);
					// A PhotoView has its background cleared before removal; errors in that step
					// are ignored so the removal still happens.
					rl.setBackgroundDrawable(null);
				}
			} catch (Exception e) {
			}
			rlsave.removeView(listImage.get(listImage.size() - 1));
			listImage.remove(listImage.get(listImage.size() - 1));
		} else {
			Toast.makeText(this, "finish all!", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String saveImage() {
		// The image is captured from rlsave's drawing cache, so only the canvas and its children
		// are saved, not the panels.
		rlsave.setDrawingCacheEnabled(true);
		rlsave.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = rlsave.getDrawingCache();

		// File name is the date followed by the epoch milliseconds, for example 20240101 plus
		// 1700000000000 gives "202401011700000000000.jpg".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDateandTime = sdf.format(new Date());
		String currentSeconds = String.valueOf(System.currentTimeMillis());
		String filename = currentDateandTime + currentSeconds + ".jpg";

		File root = new File(Utils.targetPath);

		if (root.exists() == false) {
			root.mkdirs();
		}

		try {

			// The bitmap is compressed to JPEG at quality 100 in memory, then written in one call.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			File f = new File(root.getAbsolutePath() + File.separator
					+ filename);
			f.createNewFile();

			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
				fo.flush();
			}
			// A failed gallery registration is ignored; the file is still saved and its path
			// returned.
			try {
				addImageGallery(root.getAbsolutePath() + File.separator
						+ filename);
			} catch (Exception e) {
			}

			// The full path marks success; any failure returns the empty string, and the finally
			// block turns the cache off so the next capture is redrawn.
			return root.getAbsolutePath() + File.separator + filename;
		} catch (Exception e) {
			return "";
		} finally {
			rlsave.setDrawingCacheEnabled(false);
		}
	}

	@SuppressWarnings("deprecation")
	private void addImageGallery(String url) {
		// Registers the file path in MediaStore's DATA column with a JPEG MIME type so it appears
		// in the gallery.
		ContentValues values = new ContentValues();

		values.put(MediaStore.Images.Media.DATA, url);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@SuppressLint("SimpleDateFormat")
	public String saveImageTmp() {
		rlsave.setDrawingCacheEnabled(true);
		rlsave.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = rlsave.getDrawingCache();

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			File f = new File(Utils.mOriginalPhotoPath);
			f.createNewFile();
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
				fo.flush();
			}
			return Utils.mOriginalPhotoPath;
		} catch (Exception e) {
			return "";
		} finally {
			rlsave.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Opens the picker only while no slot photo has been loaded yet.
	 */
	public void callShowDialog() {
		if (bmOriginal == null) {
			showDialogClick();
		}
	}

	public void removeList(String tag) {
		// Removes entries whose tag equals the given tag; a view with no tag makes getTag() null
		// and the resulting exception is caught, so that entry is kept.
		for (int i = 0; i < listImage.size(); i++) {
			try {
				if (listImage.get(i).getTag().equals(tag)) {
					listImage.remove(i);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rebuilds the list from the color_array resource each time it is called.
	 */
	public void loadListColors() {
		colorList = new ArrayList<String>();
		String[] colorName = getResources().getStringArray(R.array.color_array);
		for (int i = 0; i < colorName.length; i++) {
			colorList.add(colorName[i]);
		}
	}

	private void setColor() {
		// Swatches are 50dp squares; the tag keeps the color string so the click handler can read
		// it back.
		int widthscreen = Utils.convertDpToPixel(50, this);
		for (final String file : colorList) {
			try {
				// A garbage collection is requested before each swatch is created.
				System.runFinalization();
				Runtime.getRuntime().gc();
				System.gc();
			} catch (Exception e) {
			}
			ImageView imageFrame = new ImageView(this);
			imageFrame.setBackgroundColor(Color.parseColor(file));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					widthscreen, widthscreen);
			lp.setMargins(5, 0, 10, 5);
			llcolor.addView(imageFrame, lp);
			imageFrame.setTag(file);
			imageFrame.setPadding(5, 0, 10, 5);
			// Tapping a swatch re-renders the confirmed text in that color using the same
			// create-or-update steps as the text editor; with no confirmed text it removes the
			// text overlay instead.
			imageFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (textContent.isEmpty()) {
							removeList("text");
							Utils.recycleImagesFromView(rlsave, "text");
						} else {
							kindcolor = imageFrame.getTag().toString();

							if (kindfont.equals("")) {
								kindfont = "font/Sweetness.ttf";
							}
							Typeface tf = Typeface.createFromAsset(getAssets(),
									kindfont);

							Bitmap btmp = Utils.convertStringtoBitmap(
									textContent, Color.parseColor(kindcolor),
									tf);
							PhotoView imageView = getPhotoView("text");
							removeList("text");
							if (imageView == null) {
								imageView = (PhotoView) ComponentFactory.create(0,
										FrameActivity.this);
								imageView.setListener(FrameActivity.this,
										rlcontrol, rltext, rlMore,
										rlstickercontrol, ivBoder);
								RelativeLayout.LayoutParams tableRowParams;
								if (btmp.getWidth() > widthIcon * 2) {
									tableRowParams = new RelativeLayout.LayoutParams(
											widthIcon * 2, widthIcon * 2
													* btmp.getHeight()
													/ btmp.getWidth());
									imageView.setLayoutParams(tableRowParams);
								} else {
									tableRowParams = new RelativeLayout.LayoutParams(
											btmp.getWidth(), btmp.getHeight());
									imageView.setLayoutParams(tableRowParams);
								}
								imageView.setXY(50, 150);
								imageView.setTag("text");
								rlsave.addView(imageView);
							} else {
								RelativeLayout.LayoutParams tableRowParams;
								if (btmp.getWidth() > widthIcon * 2) {
									tableRowParams = new RelativeLayout.LayoutParams(
											widthIcon * 2, widthIcon * 2
													* btmp.getHeight()
													/ btmp.getWidth());
									imageView.setLayoutParams(tableRowParams);
								} else {
									tableRowParams = new RelativeLayout.LayoutParams(
											btmp.getWidth(), btmp.getHeight());
									imageView.setLayoutParams(tableRowParams);
								}
							}
							imageView.setImage(btmp);
							listImage.add(imageView);
							RemoveBoder();
							AddBoder(imageView);
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Your device don't support this color",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void setFont() {
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list("font");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			for (final String file : listFile) {
				try {
					System.runFinalization();
					Runtime.getRuntime().gc();
					System.gc();
				} catch (Exception e) {
				}
				TextView tView = (TextView) LayoutInflater.from(
						llfont.getContext()).inflate(R.layout.textitem, null)
						.findViewById(R.id.text);
				Typeface tf = Typeface.createFromAsset(getAssets(), "font/"
						+ file);

				tView.setTypeface(tf);
				tView.setTextColor(Color.parseColor("#ffffff"));
				tView.setTextSize(50);
				tView.setText("text");

				// The preview is detached from any parent left over from inflation before being
				// added to the font row.
				ViewGroup parent = (ViewGroup) tView.getParent();
				if (parent != null) {
					parent.removeView(tView);
				}
				tView.setPadding(20, 0, 20, 0);
				tView.setTag("font/" + file);
				llfont.addView(tView);
				// A tap re-renders the confirmed text in this font, defaulting the color to white
				// when none is chosen; with no confirmed text it removes the text overlay instead.
				tView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if (textContent.isEmpty()) {
								removeList("text");
								Utils.recycleImagesFromView(rlsave, "text");
							} else {
								if (kindcolor.equals("")) {
									kindcolor = "#ffffff";
								}
								kindfont = tView.getTag().toString();

								Typeface tf = Typeface.createFromAsset(
										getAssets(), kindfont);

								Bitmap btmp = Utils.convertStringtoBitmap(
										textContent,
										Color.parseColor(kindcolor), tf);
								PhotoView imageView = getPhotoView("text");
								removeList("text");
								if (imageView == null) {
									imageView = (PhotoView) ComponentFactory.create(0,
											FrameActivity.this);
									imageView.setListener(FrameActivity.this,
											rlcontrol, rltext, rlMore,
											rlstickercontrol, ivBoder);
									RelativeLayout.LayoutParams tableRowParams;
									if (btmp.getWidth() > widthIcon * 2) {
										tableRowParams = new RelativeLayout.LayoutParams(
												widthIcon * 2, widthIcon * 2
														* btmp.getHeight()
														/ btmp.getWidth());
										imageView
												.setLayoutParams(tableRowParams);
									} else {
										tableRowParams = new RelativeLayout.LayoutParams(
												btmp.getWidth(),
												btmp.getHeight());
										imageView
												.setLayoutParams(tableRowParams);
									}
									imageView.setXY(50, 150);
									imageView.setTag("text");
									rlsave.addView(imageView);
								} else {
									RelativeLayout.LayoutParams tableRowParams;
									if (btmp.getWidth() > widthIcon * 2) {
										tableRowParams = new RelativeLayout.LayoutParams(
												widthIcon * 2, widthIcon * 2
														* btmp.getHeight()
														/ btmp.getWidth());
										imageView
												.setLayoutParams(tableRowParams);
									} else {
										tableRowParams = new RelativeLayout.LayoutParams(
												btmp.getWidth(),
												btmp.getHeight());
										imageView
												.setLayoutParams(tableRowParams);
									}
								}
								imageView.setImage(btmp);
								listImage.add(imageView);
								RemoveBoder();
								AddBoder(imageView);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Your device don't support this font",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Returns the first listed view whose tag equals the given tag, or null when none matches; an
	 * untagged or non-PhotoView match throws inside the loop, is caught, and the scan continues.
	 */
	public PhotoView getPhotoView(String tag) {
		PhotoView pv = null;
		for (int i = 0; i < listImage.size(); i++) {
			try {
				if (listImage.get(i).getTag().equals(tag)) {
					pv = (PhotoView) listImage.get(i);
					break;
				}
			} catch (Exception e) {
			}
		}
		return pv;
	}

	/**
	 * Loads the banner in the layout; any failure, such as the view being absent, is ignored.
	 */
	private void bannerAds() {
		try {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * The interstitial is shown as soon as it finishes loading, so it can appear over the editor
	 * at any point; a failed load is ignored.
	 */
	public void initAds() {
		try {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows only an ad that has finished loading.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onModifyPhoto(PhotoView view) {
	}

	/**
	 * Clears the children of every PhotoView in the canvas, which detaches ivBoder from wherever
	 * it is; it relies on the border being the only child a PhotoView holds.
	 */
	public void RemoveBoder() {
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					PhotoView rl = (PhotoView) rlsave.getChildAt(i);
					rl.removeAllViews();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Adding ivBoder while it still has a parent throws IllegalStateException, so callers run
	 * RemoveBoder first.
	 */
	public void AddBoder(PhotoView view) {
		view.addView(ivBoder);
	}

	public void RotateLeftSticker() {
		// The target is the first PhotoView in the canvas that has any child, the one holding the
		// border; the step is -10f and the loop stops after one view.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) rlsave.getChildAt(i)).RotateView(-10f);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void RotateRightSticker() {
		// Same selection rule as rotating left, with a step of +10f.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) rlsave.getChildAt(i)).RotateView(10f);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void ZoomInSticker() {
		// Passes +0.1f to ZoomView on the first PhotoView holding the border.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) rlsave.getChildAt(i)).ZoomView(0.1f);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void ZoomOutSticker() {
		// Passes -0.1f to ZoomView on the selected PhotoView.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) rlsave.getChildAt(i)).ZoomView(-0.1f);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void MoveLeftSticker() {
		// Moves the selected PhotoView horizontally by -10.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) rlsave.getChildAt(i))
								.MoveViewHorizontal(-10);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void MoveRightSticker() {
		// Moves the selected PhotoView horizontally by +10.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) rlsave.getChildAt(i)).MoveViewHorizontal(10);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void MoveUpSticker() {
		// Moves the selected PhotoView vertically by -10.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) rlsave.getChildAt(i)).MoveViewVertical(-10);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void MoveDownSticker() {
		// Moves the selected PhotoView vertically by +10.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) rlsave.getChildAt(i)).MoveViewVertical(10);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void DeleteSticker() {
		// Removes the selected PhotoView from the canvas and the undo list, and hides the sticker
		// panel.
		for (int i = 0; i < rlsave.getChildCount(); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
						rlstickercontrol.setVisibility(View.GONE);
						PhotoView pv = (PhotoView) rlsave.getChildAt(i);
						pv.removeAllViews();
						rlsave.removeView(pv);
						listImage.remove(pv);
						// Deleting a slot photo puts its plus icon back: "nono_2" becomes slot 2.
						if (pv.getTag().toString().equals("nono_1")
								|| pv.getTag().toString().equals("nono_2")) {
							addPoint(Integer.parseInt(pv.getTag().toString()
									.replace("nono_", "")));
						}
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// finds the first two transparent areas of the frame and places the photo slots there
	private void DetectPoint() {
		int width = mFilter.getWidth();
		int height = mFilter.getHeight();
		Boolean isOne = false, isTwo = false;

		// Pixels are read row by row, so x, counting every pixel, always equals i * width + j for
		// row i and column j.
		int[] pixels = new int[width * height];
		mFilter.getPixels(pixels, 0, width, 0, 0, width, height);
		int x = 0;
		Rect rect = null;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				if (isOne == false) {
					// Only fully transparent pixels (value 0) count. The slot centre is moved down
					// by a third of widthCollage: with widthCollage 360 a first hit at (540, 200)
					// gives point1 (540, 320) and an exclusion square of (360, 140, 720, 500).
					if (pixels[x] == Color.TRANSPARENT) {
						isOne = true;
						point1.x = j;
						point1.y = widthCollage / 3 + i;
						rect = new Rect(point1.x - widthCollage / 2, point1.y
								- widthCollage / 2, point1.x - widthCollage / 2
								+ widthCollage, point1.y - widthCollage / 2
								+ widthCollage);
					}
				} else if (isTwo == false && !rect.contains(j, i)) {
					if (pixels[x] == Color.TRANSPARENT) {
						isTwo = true;
						point2.x = j;
						point2.y = widthCollage / 3 + i;
					}
				}
				x++;
			}
		}
		// For each slot: if the plus icon is detached and the slot is empty it is attached at the
		// new point; if the slot holds a photo the photo is recentred; if the icon is attached it
		// is only moved. With widthPlus 90 and point1 (540, 320) the icon's margins are (495,
		// 275).
		if (ivOne.getParent() == null) {
			if(pvstickerOne == null){
				RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
						widthPlus, widthPlus);
				tableRowParams.setMargins(point1.x - widthPlus / 2, point1.y - widthPlus / 2, 0, 0);
				ivOne.setLayoutParams(tableRowParams);
				rlsave.addView(ivOne);
			}else{
				RelativeLayout.LayoutParams tableRowParams = (RelativeLayout.LayoutParams) pvstickerOne.getLayoutParams();
				pvstickerOne.setXY(point1.x - tableRowParams.width/2, point1.y - tableRowParams.height/2);
			}
		}else{
			RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
					widthPlus, widthPlus);
			tableRowParams.setMargins(point1.x - widthPlus / 2, point1.y - widthPlus / 2, 0, 0);
			ivOne.setLayoutParams(tableRowParams);
		}
		if (ivTwo.getParent() == null) {
			if(pvstickerTwo == null){
				RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
						widthPlus, widthPlus);
				tableRowParams.setMargins(point2.x - widthPlus / 2, point2.y - widthPlus / 2, 0, 0);
				ivTwo.setLayoutParams(tableRowParams);
				rlsave.addView(ivTwo);
			}else{
				RelativeLayout.LayoutParams tableRowParams = (RelativeLayout.LayoutParams) pvstickerTwo.getLayoutParams();
				pvstickerTwo.setXY(point2.x - tableRowParams.width/2, point2.y - tableRowParams.height/2);
			}
		}else{
			RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
					widthPlus, widthPlus);
			tableRowParams.setMargins(point2.x - widthPlus / 2, point2.y - widthPlus / 2, 0, 0);
			ivTwo.setLayoutParams(tableRowParams);
		}		
	}

	/**
	 * Puts a slot's plus icon back at its centre; 1 means slot one, any other value slot two.
	 */
	private void addPoint(int kind) {
		if (kind == 1) {
			RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
					widthPlus, widthPlus);
			tableRowParams.setMargins(point1.x - widthPlus / 2, point1.y - widthPlus / 2, 0, 0);
			ivOne.setLayoutParams(tableRowParams);
			rlsave.addView(ivOne);
		} else {
			RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
					widthPlus, widthPlus);
			tableRowParams.setMargins(point2.x - widthPlus / 2, point2.y - widthPlus / 2, 0, 0);
			ivTwo.setLayoutParams(tableRowParams);
			rlsave.addView(ivTwo);
		}

	}

	/**
	 * Thumbnail adapter for frames; it inflates a fresh item view for every position, hides the
	 * caption bar and decodes the asset bounded to a heightIcon square.
	 */
	public class ImageAdapterFrame extends BaseAdapter {
		Context mContext;
		public static final int ACTIVITY_CREATE = 10;

		public ImageAdapterFrame(Context c) {
			mContext = c;
		}

		void add(String path) {
			itemListSticker.add(path);
		}

		public int getCount() {
			return itemListSticker.size();
		}

		/**
		 * Items are never fetched by object or id; clicks are resolved by position in
		 * itemListSticker.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			RelativeLayout rlbar = (RelativeLayout) retval
					.findViewById(R.id.rlicontext);
			rlbar.setVisibility(View.GONE);
			Bitmap bm = BitmapLoader.loadFromAsset(mContext, new int[] {
					heightIcon, heightIcon }, itemListSticker.get(position));
			imageView.setImageBitmap(bm);
			return retval;
		}
	}

	/**
	 * Same thumbnail behaviour as the frame adapter, used for both sticker folders.
	 */
	public class ImageAdapterSticker extends BaseAdapter {
		Context mContext;
		public static final int ACTIVITY_CREATE = 10;

		public ImageAdapterSticker(Context c) {
			mContext = c;
		}

		void add(String path) {
			itemListSticker.add(path);
		}

		public int getCount() {
			return itemListSticker.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			RelativeLayout rlbar = (RelativeLayout) retval
					.findViewById(R.id.rlicontext);
			rlbar.setVisibility(View.GONE);
			Bitmap bm = BitmapLoader.loadFromAsset(mContext, new int[] {
					heightIcon, heightIcon }, itemListSticker.get(position));
			imageView.setImageBitmap(bm);
			return retval;
		}
	}

	/**
	 * Same thumbnail behaviour, used for drawing assets.
	 */
	public class ImageAdapterDraw extends BaseAdapter {
		Context mContext;
		public static final int ACTIVITY_CREATE = 10;

		public ImageAdapterDraw(Context c) {
			mContext = c;
		}

		void add(String path) {
			itemListSticker.add(path);
		}

		public int getCount() {
			return itemListSticker.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			RelativeLayout rlbar = (RelativeLayout) retval
					.findViewById(R.id.rlicontext);
			rlbar.setVisibility(View.GONE);
			Bitmap bm = BitmapLoader.loadFromAsset(mContext, new int[] {
					heightIcon, heightIcon }, itemListSticker.get(position));
			imageView.setImageBitmap(bm);
			return retval;
		}
	}

	/**
	 * Like the other adapters, but when kindeffect is "effect" it shows the caption bar with the
	 * entry at the same position in effect_array.
	 */
	public class ImageAdapterEffect extends BaseAdapter {
		Context mContext;
		public static final int ACTIVITY_CREATE = 10;

		public ImageAdapterEffect(Context c) {
			mContext = c;
		}

		void add(String path) {
			itemListSticker.add(path);
		}

		public int getCount() {
			return itemListSticker.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			if (kindeffect.equals("effect")) {
				String[] effectName = getResources().getStringArray(
						R.array.effect_array);
				TextView text = (TextView) retval.findViewById(R.id.text);
				// Assumes effect_array has at least as many entries as the list has items; a
				// shorter array throws here.
				text.setText(effectName[position]);
				Utils.overrideFonts(FrameActivity.this, text, tf);
				RelativeLayout rlbar = (RelativeLayout) retval
						.findViewById(R.id.rlicontext);
				rlbar.setVisibility(View.VISIBLE);
			}
			Bitmap bm = BitmapLoader.loadFromAsset(mContext, new int[] {
					heightIcon, heightIcon }, itemListSticker.get(position));
			imageView.setImageBitmap(bm);
			return retval;
		}
	}

	// on back
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing at once; only "Yes" finishes the activity.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					finish();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to back to home?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();

	}

	/**
	 * Scales the rs region of src into a new w x h bitmap and strokes the four edges in white with
	 * width 2, outlining the inner frame when the background is blurred.
	 */
	public Bitmap CutBitmapWithLine(Bitmap src, Rect rs, int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawBitmap(src, rs, new Rect(0, 0, w, h), null);
		Paint bp = new Paint();
		bp.setColor(Color.parseColor("#ffffff"));
		bp.setStrokeWidth(2);
		c.drawLine(0, 0, w, 0, bp);
		c.drawLine(0, 0, 0, h, bp);
		c.drawLine(w, h, w, 0, bp);
		c.drawLine(w, h, 0, h, bp);
		return bmp;
	}

	/**
	 * Same scaling copy as CutBitmapWithLine without the outline.
	 */
	public Bitmap CutBitmapNoLine(Bitmap src, Rect rs, int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawBitmap(src, rs, new Rect(0, 0, w, h), null);
		return bmp;
	}

	/**
	 * Draws src through the color filter into a new ARGB_8888 bitmap of the same size; src is not
	 * changed.
	 */
	public Bitmap HueBitmap(Bitmap src, ColorFilter colorfilter) {
		Paint p = new Paint();
		p.setColorFilter(colorfilter);
		Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);

		c.drawBitmap(src, 0, 0, p);
		return bmp;
	}

	/**
	 * Returns the blurred bitmap, or null if StackBlurManager throws; every caller uses radius 15.
	 */
	public Bitmap BlurImage(Bitmap src, int radius) {
		Bitmap bm = null;
		try {
			StackBlurManager stackBlurManager = new StackBlurManager(src);
			stackBlurManager.process(radius);
			bm = stackBlurManager.returnBlurredImage();
		} catch (Exception e) {
		}
		return bm;
	}

	/**
	 * The background step does nothing; the save runs in onPostExecute on the main thread, after
	 * the progress dialog shown in onPreExecute.
	 */
	class SaveImage extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new Dialog(FrameActivity.this);
				progressDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.dialog_loading);
				progressDialog.show();
				progressDialog.setCancelable(false);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only after saveImage returns.
			String savePath = saveImage();
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// An empty path marks failure; on success Utils.isSave is set, a toast is shown and
			// AlbumActivity is started.
			if (savePath != "") {
				Utils.isSave = true;
				Toast.makeText(getApplicationContext(), "Save successful",
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent().setClass(FrameActivity.this,
						AlbumActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(),
						"Couldn't save photo, error", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}
}
