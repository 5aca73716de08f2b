package com.caldetia.photoeditor.effect.erase_tool.view;

import android.view.MotionEvent;
import android.view.View;

/** One finger drags the view it is set on; two fingers pinch its scale. */
public class ZoomTouchListener implements View.OnTouchListener {

	private boolean dragging;
	private float startX, startY, startSpacing, startScale;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			startX = event.getRawX() - view.getTranslationX();
			startY = event.getRawY() - view.getTranslationY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dragging = false;
			startSpacing = screenSpacing(view, event);
			startScale = view.getScaleX();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			startSpacing = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && startSpacing > 0) {
				float scale = startScale * screenSpacing(view, event) / startSpacing;
				view.setScaleX(scale);
				view.setScaleY(scale);
			} else if (dragging) {
				view.setTranslationX(event.getRawX() - startX);
				view.setTranslationY(event.getRawY() - startY);
			}
			break;
		}
		return true;
	}

	// The event's coordinates are the view's own, unscaled ones, so the distance is scaled back to
	// the screen's.
	private float screenSpacing(View view, MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
	}
}
