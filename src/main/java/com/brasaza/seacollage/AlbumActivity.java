package com.brasaza.seacollage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brasaza.seacollage.bitmap.BitmapLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * Shows the photos saved in Utils.targetPath, newest first.
 */
public class AlbumActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		String[] names = new File(Utils.targetPath).list();
		if (names != null) {
			// a saved name starts with the date and time of the save, so the newest sorts last
			Arrays.sort(names, Collections.reverseOrder());
			int size = getResources().getDisplayMetrics().widthPixels / 2;
			for (String name : names) {
				ImageView image = new ImageView(this);
				image.setImageBitmap(BitmapLoader.load(this, new int[] { size, size },
						Utils.targetPath + File.separator + name));
				image.setTag(name);
				list.addView(image, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, size));
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}
}
