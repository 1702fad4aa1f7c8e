package com.brasaza.seacollage.touch;

import android.content.Context;
import android.view.View;

public class ComponentFactory {

	// kind 0, the only kind, is a PhotoView
	public static View create(int kind, Context context) {
		return new PhotoView(context);
	}
}
