package com.caldetia.photoeditor.effect.motion_tool;

import android.graphics.Bitmap;

import com.caldetia.photoeditor.effect.activity.BaseActivity;

/**
 * The effect screen that receives the cut-out; the effect itself belongs to the rest of the app
 * and is not part of this project.
 */
public class MotionEffectActivityCaldetia extends BaseActivity {

	/** Set by the sticker-erase screen when it saves. */
	public static Bitmap cutoutBitmap;
}
