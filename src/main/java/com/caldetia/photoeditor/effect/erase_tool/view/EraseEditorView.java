package com.caldetia.photoeditor.effect.erase_tool.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.caldetia.photoeditor.effect.erase_tool.StickerEraseActivityCaldetia;

import java.util.ArrayList;

/**
 * The picture being cut out, drawn 1:1, so a touch at (x, y) is pixel (x, y). Modes: 0 zoom,
 * 1 erase, 2 auto, 3 lasso, 4 restore. The brush acts offset above the finger; radius and offset
 * are screen pixels, divided by the zoom scale so that the brush keeps its size on screen.
 */
public class EraseEditorView extends ImageView {

	public interface UndoRedoListener {
		void onUndoChanged(boolean enabled, int count);

		void onRedoChanged(boolean enabled, int count);
	}

	public interface ActionListener {
		/** 0 when a finger goes down in a drawing mode, 1 when it lifts. */
		void onTouchAction(int action);

		/** 5 when a lasso loop is closed and waits for a cut. */
		void onCutAction(int action);
	}

	/** Shown while an auto fill runs. */
	public ProgressDialog progressDialog;

	private Bitmap bitmap, strokeStart;
	private Canvas bitmapCanvas;
	private int mode, radius = 20, offset = 75, threshold = 30, autoX, autoY;
	private float scale = 1, lastX, lastY;
	private boolean touchEnabled = true, rectBrush, lassoClosed, autoIsLatest;
	private final Path lassoPath = new Path();
	private final ArrayList<Bitmap> undoSteps = new ArrayList<>(), redoSteps = new ArrayList<>();
	private final Paint erasePaint = new Paint(), restorePaint = new Paint(),
			lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private UndoRedoListener undoRedoListener;
	private ActionListener actionListener;
	private OverlayView overlayView;

	public EraseEditorView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		lassoPaint.setStyle(Paint.Style.STROKE);
		lassoPaint.setColor(Color.RED);
	}

	/** Keeps a mutable copy, so the caller may recycle its bitmap. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		bitmapCanvas = new Canvas(bitmap);
		super.setImageBitmap(bitmap);
	}

	public Bitmap getFinalBitmap() {
		return bitmap;
	}

	public void setMODE(int mode) {
		this.mode = mode;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void updateScale(float scale) {
		this.scale = scale;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void setRectBrush(boolean rectBrush) {
		this.rectBrush = rectBrush;
	}

	public boolean isRectBrush() {
		return rectBrush;
	}

	public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
		this.undoRedoListener = undoRedoListener;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setOverlayView(OverlayView overlayView) {
		this.overlayView = overlayView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || mode == 0) {
			return false;
		}
		float x = event.getX();
		float y = event.getY() - offset / scale;
		boolean brushMode = mode == 1 || mode == 4;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (actionListener != null) {
				actionListener.onTouchAction(0);
			}
			if (brushMode) {
				strokeStart = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				drawBrush(x, y);
			} else if (mode == 3) {
				lassoPath.reset();
				lassoPath.moveTo(x, y);
				lassoClosed = false;
			}
		} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			if (brushMode) {
				drawStroke(lastX, lastY, x, y);
			} else if (mode == 3) {
				lassoPath.lineTo(x, y);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (brushMode) {
				addStep(strokeStart);
			} else if (mode == 2) {
				autoFill((int) x, (int) y, bitmap.copy(Bitmap.Config.ARGB_8888, false), true);
			} else if (mode == 3) {
				lassoPath.close();
				lassoClosed = true;
				if (actionListener != null) {
					actionListener.onCutAction(5);
				}
			}
			if (actionListener != null) {
				actionListener.onTouchAction(1);
			}
			if (overlayView != null) {
				overlayView.clearBrush();
			}
		} else if (overlayView != null) {
			overlayView.showBrush(event.getRawX(), event.getRawY() - offset, radius, rectBrush);
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	// erases, or in restore mode paints the original back, under the brush centred on (x, y)
	private void drawBrush(float x, float y) {
		Paint paint = erasePaint;
		if (mode == 4) {
			restorePaint.setShader(StickerEraseActivityCaldetia.patternShader);
			paint = restorePaint;
		}
		float r = radius / scale;
		if (rectBrush) {
			bitmapCanvas.drawRect(x - r, y - r, x + r, y + r, paint);
		} else {
			bitmapCanvas.drawCircle(x, y, r, paint);
		}
	}

	// stamps the brush along the line, a pixel apart, so the stroke leaves no gaps
	private void drawStroke(float fromX, float fromY, float toX, float toY) {
		int steps = (int) Math.ceil(Math.hypot(toX - fromX, toY - fromY));
		for (int i = 1; i <= steps; i++) {
			drawBrush(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mode == 3 && !lassoPath.isEmpty()) {
			lassoPaint.setStrokeWidth(2 / scale);
			canvas.drawPath(lassoPath, lassoPaint);
		}
	}

	/** Clears all inside the closed lasso loop, or all outside it. */
	public void cutLasso(boolean inside) {
		if (!lassoClosed) {
			return;
		}
		Bitmap before = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		lassoPath.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
		bitmapCanvas.drawPath(lassoPath, erasePaint);
		lassoPath.reset();
		lassoClosed = false;
		addStep(before);
		invalidate();
	}

	/** Runs the latest auto fill again with the current threshold, while it is the latest step. */
	public void applyThreshold() {
		if (autoIsLatest) {
			autoFill(autoX, autoY, undoSteps.get(undoSteps.size() - 1), false);
		}
	}

	// fills from start on a worker thread; the result replaces the picture on the UI thread
	private void autoFill(final int x, final int y, final Bitmap start, final boolean newStep) {
		final int width = start.getWidth(), height = start.getHeight();
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}
		final int[] pixels = new int[width * height];
		start.getPixels(pixels, 0, width, 0, 0, width, height);
		if (Color.alpha(pixels[y * width + x]) == 0) {
			return;
		}
		final int fillThreshold = threshold;
		progressDialog = ProgressDialog.show(getContext(), "", "", true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				clearSimilar(pixels, width, x, y, fillThreshold);
				post(new Runnable() {

					@Override
					public void run() {
						bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
						if (newStep) {
							addStep(start);
						}
						autoX = x;
						autoY = y;
						autoIsLatest = true;
						invalidate();
						progressDialog.dismiss();
					}
				});
			}
		}).start();
	}

	// clears the pixels connected to (x, y) through pixels not yet transparent, whose red, green
	// and blue each differ from the colour at (x, y) by at most the threshold
	static void clearSimilar(int[] pixels, int width, int x, int y, int threshold) {
		int seed = pixels[y * width + x];
		int[] queue = new int[pixels.length];
		int head = 0, tail = 0;
		queue[tail++] = y * width + x;
		pixels[y * width + x] = 0;
		while (head < tail) {
			int p = queue[head++];
			int[] neighbours = {p - 1, p + 1, p - width, p + width};
			boolean[] inside = {p % width > 0, p % width < width - 1, p >= width, p < pixels.length - width};
			for (int i = 0; i < 4; i++) {
				int n = neighbours[i];
				if (inside[i] && Color.alpha(pixels[n]) != 0
						&& Math.abs(Color.red(pixels[n]) - Color.red(seed)) <= threshold
						&& Math.abs(Color.green(pixels[n]) - Color.green(seed)) <= threshold
						&& Math.abs(Color.blue(pixels[n]) - Color.blue(seed)) <= threshold) {
					pixels[n] = 0;
					queue[tail++] = n;
				}
			}
		}
	}

	public void undo() {
		moveStep(undoSteps, redoSteps);
	}

	public void redo() {
		moveStep(redoSteps, undoSteps);
	}

	// brings back the latest picture of from, keeping the current one in to
	private void moveStep(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
		if (from.isEmpty()) {
			return;
		}
		to.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
		bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		bitmapCanvas.drawBitmap(from.remove(from.size() - 1), 0, 0, null);
		autoIsLatest = false;
		notifyUndoRedo();
		invalidate();
	}

	// a finished step: before is the picture it started from
	private void addStep(Bitmap before) {
		undoSteps.add(before);
		redoSteps.clear();
		autoIsLatest = false;
		notifyUndoRedo();
	}

	private void notifyUndoRedo() {
		if (undoRedoListener != null) {
			undoRedoListener.onUndoChanged(!undoSteps.isEmpty(), undoSteps.size());
			undoRedoListener.onRedoChanged(!redoSteps.isEmpty(), redoSteps.size());
		}
	}
}
