package com.caldetia.photoeditor.effect.erase_tool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Draws the outline of the editor's brush where it acts, over the unscaled picture area. */
public class OverlayView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showing, rect;
	private float brushX, brushY, radius;

	public OverlayView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.RED);
	}

	/** Shows the outline centred on the given point of the screen, the radius in screen pixels. */
	public void showBrush(float screenX, float screenY, float radius, boolean rect) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		brushX = screenX - location[0];
		brushY = screenY - location[1];
		this.radius = radius;
		this.rect = rect;
		showing = true;
		invalidate();
	}

	public void clearBrush() {
		showing = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!showing) {
			return;
		}
		if (rect) {
			canvas.drawRect(brushX - radius, brushY - radius, brushX + radius, brushY + radius, paint);
		} else {
			canvas.drawCircle(brushX, brushY, radius, paint);
		}
	}
}
