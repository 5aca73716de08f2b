package com.caldetia.photoeditor.effect.erase_tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** Bitmap and size helpers of the sticker-erase screen. */
public class EraseUtils {

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** The whole drawable. */
	public static Bitmap decodeBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** The drawable scaled to width x height, decoded at the largest sample size that keeps it no smaller. */
	public static Bitmap decodeScaledBitmap(Context context, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Scales the bitmap, up or down, to fit inside width x height keeping its aspect ratio. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** A new bitmap of the original's pixels, kept only where the cut-out of the same size keeps its alpha. */
	public static Bitmap combineBitmaps(Bitmap original, Bitmap cut) {
		Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(cut, 0, 0, paint);
		return result;
	}
}
