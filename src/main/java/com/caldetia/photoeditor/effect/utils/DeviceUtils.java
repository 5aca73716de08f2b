package com.caldetia.photoeditor.effect.utils;

import android.content.Context;

public class DeviceUtils {

	/** The display's width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
