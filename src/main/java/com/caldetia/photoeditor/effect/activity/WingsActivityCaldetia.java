package com.caldetia.photoeditor.effect.activity;

import android.graphics.Bitmap;

/**
 * The effect screen that receives the cut-out; the effect itself belongs to the rest of the app
 * and is not part of this project.
 */
public class WingsActivityCaldetia extends BaseActivity {

	/** Set by the sticker-erase screen when it saves. */
	public static Bitmap cutoutBitmap;
}
