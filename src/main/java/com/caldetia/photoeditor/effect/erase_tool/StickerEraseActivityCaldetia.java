/*
 * Hosts the sticker cut-out editor, which builds on the static sourceBitmap that the caller hands
 * in and passes a finished cut-out back to one of several effect activities. onCreate binds the
 * views, measures the screen and, after a one-second delay, starts loadImage. loadImage pads and
 * resizes the picture on a worker thread, and the dismissal of its progress dialog then triggers
 * initEditor, which builds the EraseEditorView, the tinted preview and the overlay. From then on
 * onClick switches the editor between zoom and four drawing modes through setMODE, showModePanel
 * and toggleUpPanel. The save button strips the padding, merges the result with workBitmap and
 * stores it in the chosen effect activity's static cutoutBitmap.
 */
package com.caldetia.photoeditor.effect.erase_tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetia.photoeditor.effect.R;
import com.caldetia.photoeditor.effect.activity.BaseActivity;
import com.caldetia.photoeditor.effect.activity.DripEffectActivityCaldetia;
import com.caldetia.photoeditor.effect.activity.FramesActivityCaldetia;
import com.caldetia.photoeditor.effect.activity.NeonActivityCaldetia;
import com.caldetia.photoeditor.effect.activity.WingsActivityCaldetia;
import com.caldetia.photoeditor.effect.erase_tool.view.EraseEditorView;
import com.caldetia.photoeditor.effect.erase_tool.view.OverlayView;
import com.caldetia.photoeditor.effect.erase_tool.view.ZoomTouchListener;
import com.caldetia.photoeditor.effect.motion_tool.MotionEffectActivityCaldetia;
import com.caldetia.photoeditor.effect.utils.CrashHandler;
import com.caldetia.photoeditor.effect.utils.DeviceUtils;
import com.caldetia.photoeditor.effect.utils.IntentKeys;

public class StickerEraseActivityCaldetia extends BaseActivity implements View.OnClickListener {

	/**
	 * Display width in pixels, measured in onCreate; together with canvasHeight it is the target
	 * size for every resize and background decode.
	 */
	public int screenWidth;

	public EraseEditorView editorView;

	public Animation slideUpAnim, slideDownAnim, scaleAnim;
	/**
	 * isFirstRun gates the guided first-use hints and blocks toggleUpPanel(false), but onCreate
	 * sets it to false before any image is loaded. importFailed is written by the loader thread
	 * and read in the dialog's dismiss listener to decide between finishing and initEditor.
	 */
	public boolean isFirstRun = true, importFailed = false;
	public RelativeLayout autoLayout, colorLayout, bwLayout,
	lassoLayout, descLayout, autoBtnLayout, eraseBtnLayout,
	restoreLayout, lassoBtnLayout, upLayout, downBtnsLayout, 
	downLayout, insideCutLayout, outsideCutLayout, upArrowLayout,
	offsetSeekLayout, seekContainer, mainLayout;
	private LinearLayout thresholdSeekContainer, offsetSeekContainer,
	lassoCutLayout;
	ImageView bgButton, undoButton, redoButton, upButton, eraseButton,
	lassoButton, brushButton, restoreButton, zoomButton;
	public ImageView previewImageView, saveButton, autoButton, bgImageView, backButton;
	private SeekBar radiusSeekBar, thresholdSeekBar, 
	offsetSeekBar, offsetSeekBar1, offsetSeekBar2;
	public TextView headerText, descText, autoText1, lassoText1, eraseText1,
	restoreText1, zoomText1, undoText, redoText, autoText, lassoText,
	eraseText, restoreText, zoomText;
	/**
	 * imageWidth and imageHeight hold the unpadded size of the imported picture and are used on
	 * save to undo the padding; bgIndex runs from 1 to 6 through cycleBackground.
	 */
	public static int imageWidth, imageHeight, bgIndex = 1;
	/**
	 * Repeating shader built from the untinted, padded and resized work image; it is replaced on
	 * each call to buildPatternBitmap.
	 */
	public static BitmapShader patternShader;
	private String effectType;
	/**
	 * Mutable, unpadded copy of the imported picture, made before padding; it feeds the preview in
	 * buildPatternBitmap and is merged with the edited result on save.
	 */
	public Bitmap workBitmap;
	/**
	 * Input picture set before this activity starts; loadImage treats null as a failed import,
	 * then replaces this field with the padded and possibly resized version.
	 */
	public static Bitmap sourceBitmap;
	/**
	 * Output of the save step, built from the editor's final bitmap and then handed to the target
	 * effect activity.
	 */
	public static Bitmap resultBitmap;
	/**
	 * Full-size decode of whichever background drawable is currently displayed, kept in step with
	 * bgImageView by cycleBackground and the delayed start-up code.
	 */
	public static Bitmap bgBitmap;
	/**
	 * Drawable height: the display height minus 120dp, leaving room for the top and bottom bars.
	 */
	public int canvasHeight;
	private View[] btnLayouts = new View[5];
	private View []btnInnerLayouts = new View[5];
	private OverlayView eraseOverlay;

	//switch bg
	private void cycleBackground() {
		// Each step shows the drawable the button was previewing and moves the button on to the
		// next one. For example, from bgIndex 1 the view shows tbg1, the button shows tbg2 and the
		// index becomes 2. From 6 it shows tbg, the button shows tbg1 and the cycle restarts at 1.
		// Clearing the image first drops the old bitmap before the new scaled decode is set.
		if(bgIndex == 1){
			bgIndex = 2;
			bgImageView.setImageBitmap(null);
			bgImageView.setImageBitmap(EraseUtils.decodeScaledBitmap(StickerEraseActivityCaldetia.this,
					R.drawable.tbg1,screenWidth,canvasHeight));
			bgButton.setImageResource(R.drawable.tbg2);
			// bgBitmap is decoded at full size, while the view gets a copy scaled to the screen
			// and canvas size.
			bgBitmap = EraseUtils.decodeBitmap(this,R.drawable.tbg1);
		} 
		else if(bgIndex == 2){
			bgIndex = 3;
			bgImageView.setImageBitmap(null);
			bgImageView.setImageBitmap(EraseUtils.decodeScaledBitmap(StickerEraseActivityCaldetia.this,
					R.drawable.tbg2,screenWidth,canvasHeight));
			bgButton.setImageResource(R.drawable.tbg3);
			bgBitmap = EraseUtils.decodeBitmap(this, R.drawable.tbg2);
		} 
		else if(bgIndex == 3){
			bgIndex = 4;
			bgImageView.setImageBitmap(null);
			bgImageView.setImageBitmap(EraseUtils.decodeScaledBitmap(StickerEraseActivityCaldetia.this,
					R.drawable.tbg3,screenWidth,canvasHeight));
			bgButton.setImageResource(R.drawable.tbg4);
			bgBitmap = EraseUtils.decodeBitmap(this, R.drawable.tbg3);
		} 
		else if(bgIndex == 4){
			bgIndex = 5;
			bgImageView.setImageBitmap(null);
			bgImageView.setImageBitmap(EraseUtils.decodeScaledBitmap(StickerEraseActivityCaldetia.this,
					R.drawable.tbg4,screenWidth,canvasHeight));
			bgButton.setImageResource(R.drawable.tbg5);
			bgBitmap = EraseUtils.decodeBitmap(this, R.drawable.tbg4);
		} 
		else if(bgIndex == 5){
			bgIndex = 6;
			bgImageView.setImageBitmap(null);
			bgImageView.setImageBitmap(EraseUtils.decodeScaledBitmap(StickerEraseActivityCaldetia.this,
					R.drawable.tbg5,screenWidth,canvasHeight));
			bgButton.setImageResource(R.drawable.tbg);
			bgBitmap = EraseUtils.decodeBitmap(this, R.drawable.tbg5);
		} 
		else if(bgIndex == 6){
			bgIndex = 1;
			bgImageView.setImageBitmap(null);
			bgImageView.setImageBitmap(EraseUtils.decodeScaledBitmap(StickerEraseActivityCaldetia.this,
					R.drawable.tbg,screenWidth,canvasHeight));
			bgButton.setImageResource(R.drawable.tbg1);
			bgBitmap = EraseUtils.decodeBitmap(this, R.drawable.tbg);
		}
	}

	//binding views from main layout 
	private void bindViews() {
		// Looks up every panel, button and label in the layout and registers this activity as
		// their click handler. Undo and redo start disabled until the editor's listener reports
		// history. The three offset bars share one mapping, so whichever panel is visible controls
		// the same editor offset.
		upArrowLayout = findViewById(R.id.up_rel_arrow);
		autoLayout = findViewById(R.id.rel_auto);
		colorLayout = findViewById(R.id.rel_color);
		bwLayout = findViewById(R.id.rel_bw);
		lassoLayout = findViewById(R.id.rel_lasso);
		RelativeLayout zoomLayout = findViewById(R.id.rel_zoom);
		descLayout = findViewById(R.id.rel_desc);
		offsetSeekLayout = findViewById(R.id.offset_seekbar_lay);
		seekContainer = findViewById(R.id.rel_seek_container);
		autoBtnLayout = findViewById(R.id.rel_auto_btn);
		eraseBtnLayout = findViewById(R.id.rel_erase_btn);
		restoreLayout = findViewById(R.id.rel_restore_btn);
		lassoBtnLayout = findViewById(R.id.rel_lasso_btn);
		RelativeLayout zoomBtnLayout = findViewById(R.id.rel_zoom_btn);
		headerText = findViewById(R.id.headertext);
		descText = findViewById(R.id.txt_desc);
		mainLayout = findViewById(R.id.main_rel);
		thresholdSeekContainer = findViewById(R.id.lay_threshold_seek);
		offsetSeekContainer = findViewById(R.id.lay_offset_seek);
		lassoCutLayout = findViewById(R.id.lay_lasso_cut);
		insideCutLayout = findViewById(R.id.inside_cut_lay);
		outsideCutLayout = findViewById(R.id.outside_cut_lay);
		undoButton = findViewById(R.id.btn_undo);
		redoButton = findViewById(R.id.btn_redo);
		upButton = findViewById(R.id.btn_up);
		upLayout = findViewById(R.id.rv_up);
		downBtnsLayout = findViewById(R.id.rel_down_btns);
		downLayout = findViewById(R.id.rel_down);
		autoButton = findViewById(R.id.btn_auto);
		eraseButton = findViewById(R.id.btn_erase);
		restoreButton = findViewById(R.id.btn_restore);
		lassoButton = findViewById(R.id.btn_lasso);
		zoomButton = findViewById(R.id.btn_zoom);
		backButton = findViewById(R.id.btn_back);
		saveButton = findViewById(R.id.save_image_btn);
		bgButton = findViewById(R.id.btn_bg);
		brushButton = findViewById(R.id.btn_brush);
		bgImageView = findViewById(R.id.tbg_img);
		undoText = findViewById(R.id.txt_undo);
		redoText = findViewById(R.id.txt_redo);
		upButton.setOnClickListener(this);
		downLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		saveButton.setOnClickListener(this);
		bgButton.setOnClickListener(this);
		eraseButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		lassoButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		brushButton.setOnClickListener(this);
		insideCutLayout.setOnClickListener(this);
		outsideCutLayout.setOnClickListener(this);
		btnLayouts[0] = findViewById(R.id.lay_auto_btn);
		btnLayouts[1] = findViewById(R.id.lay_erase_btn);
		btnLayouts[2] = findViewById(R.id.lay_restore_btn);
		btnLayouts[3] = findViewById(R.id.lay_lasso_btn);
		btnLayouts[4] = findViewById(R.id.lay_zoom_btn);
		btnInnerLayouts[0] = findViewById(R.id.auto_btn_lay1);
		btnInnerLayouts[1] = findViewById(R.id.erase_btn_lay1);
		btnInnerLayouts[2] = findViewById(R.id.restore_btn_lay1);
		btnInnerLayouts[3] = findViewById(R.id.lasso_btn_lay1);
		btnInnerLayouts[4] = findViewById(R.id.zoom_btn_lay1);

		offsetSeekBar = findViewById(R.id.offset_seekbar);
		offsetSeekBar1 = findViewById(R.id.offset_seekbar1);
		offsetSeekBar2 = findViewById(R.id.offset_seekbar2);
		offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (editorView != null) {
					// Progress is shifted down by 150, so progress 0 gives offset -150 and 150
					// gives 0; showModePanel adds 150 back when syncing a bar.
					editorView.setOffset(progress - 150);
					editorView.invalidate();
				}
			}
		});

		offsetSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (editorView != null) {
					editorView.setOffset(progress - 150);
					editorView.invalidate();
				}
			}
		});

		offsetSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (editorView != null) {
					editorView.setOffset(progress - 150);
					editorView.invalidate();
				}
			}
		});


		radiusSeekBar = findViewById(R.id.radius_seekbar);
		radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (editorView != null) {
					// Adding 2 keeps the brush radius at 2 or more even at progress 0; the initial
					// progress of 18 gives a radius of 20.
					editorView.setRadius(progress + 2);
					editorView.invalidate();
				}
			}
		});

		//threshold seekbar
		thresholdSeekBar = findViewById(R.id.threshold_seekbar);
		thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (editorView != null) {
					// The threshold is only applied when the finger lifts, so dragging does not
					// rerun applyThreshold for every step; progress 20 gives a threshold of 30.
					// Because onProgressChanged is empty here, setting the progress in code never
					// applies a threshold.
					editorView.setThreshold(seekBar.getProgress() + 10);
					editorView.applyThreshold();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

	}

	//showing and hiding panels at bottom
	@SuppressLint("WrongConstant")
	private void toggleUpPanel(final boolean show) {

		// Showing is skipped when the panel is already visible, so a repeated tap does not replay
		// the slide-up animation.
		if (show) {
			if (upLayout.getVisibility() == View.VISIBLE) {
				return;
			}
			upLayout.setVisibility(View.VISIBLE);
			upLayout.startAnimation(slideUpAnim);
			// Once the slide-up finishes, the row of bottom buttons is hidden behind the panel.
			// During the first-use walkthrough the arrow hint is removed and the auto-tool hint is
			// animated instead.
			slideUpAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@SuppressLint("WrongConstant")
				@Override
				public void onAnimationEnd(Animation animation) {
					downBtnsLayout.setVisibility(View.INVISIBLE);
					if (isFirstRun) {
						upArrowLayout.setVisibility(View.GONE);
						upArrowLayout.clearAnimation();
						autoLayout.setVisibility(View.VISIBLE);
						autoLayout.startAnimation(scaleAnim);
						autoButton.setEnabled(true);
						autoBtnLayout.startAnimation(scaleAnim);
					}
				}
			});
		} else {
			// The panel cannot be closed while isFirstRun is set, which keeps it open during the
			// walkthrough.
			if (isFirstRun) {
				return;
			}
			// Hiding only runs when the panel is showing. The bottom buttons reappear as the
			// slide-down starts, and the panel is set to GONE only at the end, so it stays visible
			// while it animates out.
			if (upLayout.getVisibility() == View.VISIBLE) {
				upLayout.startAnimation(slideDownAnim);
				slideDownAnim
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						downBtnsLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						upLayout.setVisibility(View.GONE);
					}
				});
			}
		}

	}


	// builds the green tinted preview of the work bitmap and the pattern shader
	public Bitmap buildPatternBitmap(Bitmap source) {
		// Two canvases, each padded by 42dp on every side to match the padding that loadImage
		// adds, hold workBitmap. The first gets a green fill at alpha 80 over the picture's area
		// and becomes the returned preview. The second stays untinted and becomes patternShader.
		// Only source's bitmap config is used here; the pixels come from workBitmap.
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAlpha(80);

		int padding = EraseUtils.dpToPx(this,42);
		// The canvas size is the unpadded image plus twice the padding; with imageWidth 800 and a
		// padding of 126px, the canvas is 1052 pixels wide.
		Bitmap bitmap = Bitmap.createBitmap(imageWidth + (padding * 2), imageHeight + (padding * 2), source.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(workBitmap, padding, padding, null);
		// The tint rectangle spans exactly the picture area inside the padding, so the transparent
		// border stays untinted.
		canvas.drawRect(padding, padding, imageWidth + padding, imageHeight + padding, paint);
		Bitmap paintBitmap = Bitmap.createBitmap(imageWidth + (padding * 2), imageHeight + (padding * 2), source.getConfig());
		Canvas paintCanvas = new Canvas(paintBitmap);
		paintCanvas.drawColor(Color.TRANSPARENT);
		paintCanvas.drawBitmap(workBitmap, padding, padding, null);
		// The shader repeats in both directions and is built from the bitmap after it is resized
		// to the same screen size as the preview.
		patternShader = new BitmapShader(EraseUtils.resizeBitmap(paintBitmap,screenWidth,canvasHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return EraseUtils.resizeBitmap(bitmap,screenWidth,canvasHeight);
	}

	//pad the imported bitmap and resize it to the screen width and canvas height
	public void loadImage() {
		// Runs the padding and resizing on a background thread behind a non-cancelable progress
		// dialog. The only hand-off back to the UI is the dialog's dismiss listener, so initEditor
		// or finish runs after the dialog closes.
		importFailed = false;

		final ProgressDialog progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.importing_image), true);
		progressDialog.setCancelable(false);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A missing input is reported through the same importFailed flag as a crash
					// during decoding, so both lead to the error toast and finish.
					if (sourceBitmap == null) {
						importFailed = true;
					} else {
						// The mutable copy is taken before padding, so workBitmap keeps the
						// original size that the save step merges against.
						workBitmap = sourceBitmap.copy(sourceBitmap.getConfig(),true);
						int padding = EraseUtils.dpToPx(StickerEraseActivityCaldetia.this,42);
						imageWidth = sourceBitmap.getWidth();
						imageHeight = sourceBitmap.getHeight();
						// The picture is drawn at (padding, padding) on a transparent canvas
						// enlarged by twice the padding, which leaves room for brushes and lasso
						// paths past the image edge.
						Bitmap newSourceBmp = Bitmap.createBitmap(sourceBitmap.getWidth() + (padding * 2),
								sourceBitmap.getHeight() + (padding * 2), sourceBitmap.getConfig());
						Canvas bitmapCanvas = new Canvas(newSourceBmp);
						bitmapCanvas.drawColor(Color.TRANSPARENT);
						bitmapCanvas.drawBitmap(sourceBitmap, padding, padding, null);
						sourceBitmap = newSourceBmp;

						// Resizing happens when the padded picture is larger than the drawable
						// area in either direction, or smaller in both. With a 1080 by 1640 area,
						// 1052 by 852 is resized and 1252 by 1652 is resized, while a padded width
						// of exactly 1080 with a smaller height is kept as it is.
						if (sourceBitmap.getWidth() > screenWidth || sourceBitmap.getHeight() >
								canvasHeight || (sourceBitmap.getWidth() < screenWidth && sourceBitmap.getHeight() < canvasHeight)) {
							sourceBitmap = EraseUtils.resizeBitmap(sourceBitmap,screenWidth,
									canvasHeight);
						}
					}

					// The one-second sleep keeps the import dialog on screen before dismissal
					// starts the next step.
					Thread.sleep(1000);
				}  catch (OutOfMemoryError e) {
					e.printStackTrace();
					importFailed = true;
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					importFailed = true;
					progressDialog.dismiss();
				}
				// This dismissal triggers the listener below; it is also reached after the catch
				// blocks have already dismissed the dialog.
				progressDialog.dismiss();
			}
		}).start();


		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@SuppressLint("WrongConstant")
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (importFailed) {
					Toast.makeText(StickerEraseActivityCaldetia.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// On success the shared ImportState fields are cleared before the editor is
					// built.
					ImportState.importedPath = "";
					ImportState.importedName = "";
					ImportState.importedData = null;
					initEditor();
				}
			}
		});
	}

	// this method is used to set the button icon state
	public void setButtonState(final TextView textView, final int count, final ImageView imageView, final int imageRes, final boolean enabled
	) {

		// Posts to the UI thread, so the undo/redo listener can call this from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Sets the icon, enabled state and count label together on the UI thread, so the
				// undo/redo listener can report changes from any thread.
				imageView.setImageResource(imageRes);
				imageView.setEnabled(enabled);
				textView.setText(String.valueOf(count));
			}
		});

	}

	//this method is used to set the icons of the button 
	public void resetToolIcons() {
		// Returns all five tool icons and both rows of tool labels to their default look; the tool
		// handlers in onClick call this each time the mode changes.
		autoButton.setImageResource(R.drawable.ic_auto);
		lassoButton.setImageResource(R.drawable.ic_extract);
		eraseButton.setImageResource(R.drawable.ic_manual);
		restoreButton.setImageResource(R.drawable.ic_restore);
		zoomButton.setImageResource(R.drawable.ic_zoom_edit);

		autoText1.setTextColor(getResources().getColor(R.color.colorBlack));
		lassoText1.setTextColor(getResources().getColor(R.color.colorBlack));
		eraseText1.setTextColor(getResources().getColor(R.color.colorBlack));
		restoreText1.setTextColor(getResources().getColor(R.color.colorBlack));
		zoomText1.setTextColor(getResources().getColor(R.color.colorBlack));

		autoText.setTextColor(getResources().getColor(R.color.colorBlack));
		lassoText.setTextColor(getResources().getColor(R.color.colorBlack));
		eraseText.setTextColor(getResources().getColor(R.color.colorBlack));
		restoreText.setTextColor(getResources().getColor(R.color.colorBlack));
		zoomText.setTextColor(getResources().getColor(R.color.colorBlack));
	}

	/**
	 * Creates the editor and the preview from the padded sourceBitmap, attaches a full-size
	 * overlay, and replaces the contents of mainLayout with the preview followed by the editor, so
	 * the editor is drawn on top. Scale is reset to 1 so that an earlier zoom does not carry over.
	 * The editor starts in mode 0 with touch off, matching the zoom state. Setting the seek bars
	 * here runs their listeners against the new editor: offset 75 and radius 20.
	 */
	@SuppressLint("WrongConstant")
	public void initEditor() {
		//initializing editor view
		editorView = new EraseEditorView(this);
		previewImageView = new ImageView(this);
		editorView.setImageBitmap(sourceBitmap);
		previewImageView.setImageBitmap(buildPatternBitmap(sourceBitmap));
		editorView.setTouchEnabled(false);
		editorView.setMODE(0);
		editorView.invalidate();

		//initial seek bar positions
		offsetSeekBar.setProgress(225);
		radiusSeekBar.setProgress(18);
		thresholdSeekBar.setProgress(20);

		//parent layout of the editor
		RelativeLayout mainRel = findViewById(R.id.main_rel_parent);
		// The parent's layout params are read before the overlay is added and written back after
		// the views are rebuilt.
		ViewGroup.LayoutParams params = mainRel.getLayoutParams();

		//overlay view attached to the editor view
		eraseOverlay = new OverlayView(this);
		// The overlay covers the whole parent layout.
		eraseOverlay.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainRel.addView(eraseOverlay);
		editorView.setOverlayView(eraseOverlay);

		//removing all views from main total layout
		mainLayout.removeAllViews();

		//set scale x axis and y axis to 1
		mainLayout.setScaleX(1);
		mainLayout.setScaleY(1);

		//adding preview image and editor view to total layout
		mainLayout.addView(previewImageView);
		mainLayout.addView(editorView);

		mainRel.setLayoutParams(params);
		editorView.invalidate();
		// The tinted preview stays hidden until the restore tool is chosen, because showModePanel
		// shows it only for that mode.
		previewImageView.setVisibility(View.GONE);

		// setting undo/redo listener 
		editorView.setUndoRedoListener(new EraseEditorView.UndoRedoListener() {

			// Each callback chooses the active or greyed-out icon from the enabled flag and shows
			// the step count beside the button.
			@Override
			public void onRedoChanged(boolean enabled, int count) {
				if (enabled) {
					setButtonState(redoText,count, redoButton, R.drawable.ic_redo_new,enabled);
				} else {
					setButtonState(redoText,count, redoButton, R.drawable.ic_redo_new1,enabled);
				}
			}

			@Override
			public void onUndoChanged(boolean enabled, int count) {
				if (enabled) {
					setButtonState(undoText,count, undoButton, R.drawable.ic_undo_new,enabled);
				} else {
					setButtonState(undoText,count, undoButton, R.drawable.ic_undo_new1,enabled);
				}
			}
		});

		// sourceBitmap is recycled only after both the editor and buildPatternBitmap have been
		// given it.
		sourceBitmap.recycle();
		editorView.setActionListener(new EraseEditorView.ActionListener() {

			@Override
			public void onCutAction(final int action) {
				runOnUiThread(new Runnable() {

					@SuppressLint("WrongConstant")
					@Override
					public void run() {
						// Action 5 from a lasso cut hides the offset bar that the inside and
						// outside cut buttons show.
						if (action == 5) {
							offsetSeekLayout.setVisibility(View.GONE);
						}
					}
				});

			}

			@Override
			public void onTouchAction(final int action) {
				runOnUiThread(new Runnable() {

					@SuppressLint("WrongConstant")
					@Override
					public void run() {
						// Action 0 hides the seek-bar container and action 1 brings it back; any
						// other value leaves it as it is.
						if (action == 0) {

							seekContainer.setVisibility(View.GONE);
						}
						if (action == 1) {

							seekContainer.setVisibility(View.VISIBLE);
						}

					}
				});

			}

		});
	}

	//displaying seekbar at bottom and hiding it
	@SuppressLint("WrongConstant")
	public void showModePanel(int id) {
		// Shows the settings block for the chosen tool and sets the header. Erase and restore
		// share the offset bar, auto shows the threshold bar, lasso shows the cut choices, and
		// zoom shows none. Each bar that becomes visible is synced to the editor's current offset
		// plus 150, which reverses the listener's minus 150.
		if (id == R.id.lay_erase_btn) {
			offsetSeekBar.setProgress(editorView.getOffset() + 150);
			offsetSeekContainer.setVisibility(View.VISIBLE);
			thresholdSeekContainer.setVisibility(View.GONE);
			lassoCutLayout.setVisibility(View.GONE);
			headerText.setText(getResources().getString(R.string.erase));
		}
		if (id == R.id.lay_auto_btn) {
			offsetSeekBar1.setProgress(editorView.getOffset() + 150);
			offsetSeekContainer.setVisibility(View.GONE);
			thresholdSeekContainer.setVisibility(View.VISIBLE);
			lassoCutLayout.setVisibility(View.GONE);
			headerText.setText(getResources().getString(R.string.auto));
		}
		if (id == R.id.lay_lasso_btn) {
			offsetSeekBar2.setProgress(editorView.getOffset() + 150);
			offsetSeekContainer.setVisibility(View.GONE);
			thresholdSeekContainer.setVisibility(View.GONE);
			lassoCutLayout.setVisibility(View.VISIBLE);
			headerText.setText(getResources().getString(R.string.lasso));
		}
		if (id == R.id.lay_restore_btn) {
			offsetSeekBar.setProgress(editorView.getOffset() + 150);
			offsetSeekContainer.setVisibility(View.VISIBLE);
			thresholdSeekContainer.setVisibility(View.GONE);
			lassoCutLayout.setVisibility(View.GONE);
			headerText.setText(getResources().getString(R.string.restore));
		}
		if (id == R.id.lay_zoom_btn) {
			offsetSeekContainer.setVisibility(View.GONE);
			thresholdSeekContainer.setVisibility(View.GONE);
			lassoCutLayout.setVisibility(View.GONE);
			headerText.setText(getResources().getString(R.string.zoom));
		}

		if (id == R.id.lay_restore_btn) {
			previewImageView.setVisibility(View.VISIBLE);
		} else {
			previewImageView.setVisibility(View.GONE);
		}
		// Leaving zoom passes mainLayout's current scale to the editor, so it can account for the
		// zoom the touch listener applied.
		if (id != R.id.lay_zoom_btn) {
			editorView.updateScale(mainLayout.getScaleX());
		}
	}


	/**
	 * Back never closes the screen directly; it opens a non-cancelable confirmation dialog, and
	 * only the yes button finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		//confirmation box open here
		final Dialog dialog = new Dialog(StickerEraseActivityCaldetia.this);
		dialog.setContentView(R.layout.dialog_unsaved_work);
		dialog.setCancelable(false);
		// The width uses integer division before multiplying: a 1080-pixel screen gives 10 * 90 =
		// 900, not 972.
		dialog.getWindow().setLayout(DeviceUtils.getScreenWidth(StickerEraseActivityCaldetia.this)
				/ 100 * 90, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		//no button of dialog
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();                
			}
		});

		//yes button of dialog
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();

			}
		});	
		dialog.show();

	}

	/**
	 * Until initEditor has built the editor, every button except back shows a warning and does
	 * nothing. Tool buttons share cases across three view ids each. The ids ending in lay1 switch
	 * the tool without collapsing the upper panel.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		if (editorView == null && (v.getId() != R.id.btn_back)) {
			Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.btn_undo:

			// The undo runs on the UI thread while the worker waits 500ms, so the progress dialog
			// stays up for at least half a second before the worker dismisses it.
			final ProgressDialog undoProgressDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
			undoProgressDialog.setCancelable(false);

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								editorView.undo();
							}
						});

						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					undoProgressDialog.dismiss();
				}
			}).start();
			break;

		case R.id.btn_redo:

			final ProgressDialog redoProgressDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
			redoProgressDialog.setCancelable(false);

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								editorView.redo();
							}
						});

						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					redoProgressDialog.dismiss();
				}
			}).start();
			break;

		case R.id.inside_cut_lay:

			offsetSeekLayout.setVisibility(View.VISIBLE);
			// true cuts with the inside choice and false with the outside choice; both show the
			// offset bar again and stop the hint animations on the two choices.
			editorView.cutLasso(true);
			insideCutLayout.clearAnimation();
			outsideCutLayout.clearAnimation();
			break;

		case R.id.outside_cut_lay:
			offsetSeekLayout.setVisibility(View.VISIBLE);
			editorView.cutLasso(false);
			insideCutLayout.clearAnimation();
			outsideCutLayout.clearAnimation();
			break;


		case R.id.btn_bg:
			cycleBackground();
			break;

		case R.id.btn_brush:

			if (editorView != null) {
				// The icon set after toggling shows the shape the next tap will switch to: the
				// square icon while the round brush is active, and circles while the rectangular
				// brush is active.
				if (editorView.isRectBrush()) {
					editorView.setRectBrush(false);
					editorView.invalidate();
					brushButton.setImageResource(R.drawable.ic_square);
				} else {
					editorView.setRectBrush(true);
					brushButton.setImageResource(R.drawable.ic_circles);
					editorView.invalidate();
				}
			}
			break;

		case R.id.save_image_btn:
			// A null result closes the screen without setting a result.
			resultBitmap = editorView.getFinalBitmap();

			if (resultBitmap != null) {
				try {

					int padding = EraseUtils.dpToPx(StickerEraseActivityCaldetia.this,42);
					// The editor's bitmap is scaled back to the padded original size, then the
					// padding is cropped away. With an 800 by 600 image and 126px padding, it is
					// scaled to 1052 by 852 and cropped from (126, 126) to 800 by 600. The edited
					// result is then merged with workBitmap.
					resultBitmap = EraseUtils.resizeBitmap(resultBitmap,
							imageWidth + (padding * 2), imageHeight + (padding * 2));
					resultBitmap = Bitmap.createBitmap(resultBitmap, padding, padding,
							resultBitmap.getWidth() - (padding * 2), resultBitmap.getHeight() - (padding * 2));
					resultBitmap = Bitmap.createScaledBitmap(resultBitmap, imageWidth, imageHeight, true);
					resultBitmap = EraseUtils.combineBitmaps(workBitmap, resultBitmap);

					// The result goes into the static cutoutBitmap of the activity named by the
					// effect extra; an unmatched value still returns RESULT_OK without storing it
					// anywhere.
					if (effectType.equalsIgnoreCase(IntentKeys.NEON)) {
						NeonActivityCaldetia.cutoutBitmap = resultBitmap;
					} else if (effectType.equalsIgnoreCase(IntentKeys.FRAMES)) {
						FramesActivityCaldetia.cutoutBitmap = resultBitmap;
					} else if (effectType.equalsIgnoreCase(IntentKeys.WINGS)) {
						WingsActivityCaldetia.cutoutBitmap = resultBitmap;
					} else if (effectType.equalsIgnoreCase(IntentKeys.DRIP)) {
						DripEffectActivityCaldetia.cutoutBitmap = resultBitmap;
					} else if (effectType.equalsIgnoreCase(IntentKeys.MOTION)) {
						MotionEffectActivityCaldetia.cutoutBitmap = resultBitmap;
					}

					setResult(RESULT_OK);
					finish();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else {
				finish();
			}
			break;


		case R.id.btn_up:
			toggleUpPanel(true);
			break;

		case R.id.btn_zoom:
		case R.id.rel_zoom_btn:
		case R.id.zoom_btn_lay1:

			// Zoom turns off drawing on the editor and gives the gestures to mainLayout through
			// ZoomTouchListener; each drawing tool below sets the touch listener back to null.
			editorView.setTouchEnabled(false);
			mainLayout.setOnTouchListener(new ZoomTouchListener());
			showModePanel(R.id.lay_zoom_btn);
			resetToolIcons();

			editorView.setMODE(0);
			editorView.invalidate();

			if (v.getId() != R.id.zoom_btn_lay1) {
				toggleUpPanel(false);
			}
			break;

		case R.id.rel_down:
			toggleUpPanel(false);
			break;

		case R.id.btn_restore:
		case R.id.rel_restore_btn:
		case R.id.restore_btn_lay1:
			showModePanel(R.id.lay_restore_btn);
			resetToolIcons();
			editorView.setTouchEnabled(true);
			mainLayout.setOnTouchListener(null);
			// Restore uses mode 4 and is the only mode in which showModePanel shows the tinted
			// preview behind the editor.
			editorView.setMODE(4);
			editorView.invalidate();

			if (v.getId() != R.id.restore_btn_lay1) {
				toggleUpPanel(false);
			}

			if (isFirstRun) {
				bwLayout.setVisibility(View.GONE);
				bwLayout.clearAnimation();
				descText.setText(getResources().getString(R.string.drag_bw));
				descLayout.setVisibility(View.VISIBLE);
				descLayout.startAnimation(scaleAnim);
				restoreLayout.clearAnimation();
			}
			break;

		case R.id.btn_lasso:
		case R.id.rel_lasso_btn:
		case R.id.lasso_btn_lay1:
			// Lasso uses mode 3 and shows the offset bar as soon as the tool is chosen.
			offsetSeekLayout.setVisibility(View.VISIBLE);
			showModePanel(R.id.lay_lasso_btn);
			resetToolIcons();
			editorView.setTouchEnabled(true);
			mainLayout.setOnTouchListener(null);
			editorView.setMODE(3);
			editorView.invalidate();

			if (v.getId() != R.id.lasso_btn_lay1) {
				toggleUpPanel(false);
			}

			if (isFirstRun) {
				lassoLayout.setVisibility(View.GONE);
				lassoLayout.clearAnimation();
				descText.setText(getResources().getString(R.string.msg_draw_lasso));
				descLayout.setVisibility(View.VISIBLE);
				descLayout.startAnimation(scaleAnim);
				lassoBtnLayout.clearAnimation();
			}
			break;

		case R.id.btn_auto:
		case R.id.rel_auto_btn:
		case R.id.auto_btn_lay1:
			showModePanel(R.id.lay_auto_btn);
			resetToolIcons();
			editorView.setTouchEnabled(true);
			mainLayout.setOnTouchListener(null);
			// Auto uses mode 2; its threshold comes from the threshold bar when the finger lifts.
			editorView.setMODE(2);
			editorView.invalidate();
			if (v.getId() != R.id.auto_btn_lay1) {
				toggleUpPanel(false);
			}
			break;

		case R.id.btn_erase:
		case R.id.rel_erase_btn:
		case R.id.erase_btn_lay1:
			showModePanel(R.id.lay_erase_btn);
			resetToolIcons();
			editorView.setTouchEnabled(true);
			mainLayout.setOnTouchListener(null);
			// Erase uses mode 1 with the offset bar shown.
			editorView.setMODE(1);
			editorView.invalidate();

			if (v.getId() != R.id.erase_btn_lay1) {
				toggleUpPanel(false);
			}

			if (isFirstRun) {
				colorLayout.setVisibility(View.GONE);
				colorLayout.clearAnimation();
				descText.setText(getResources().getString(R.string.drag_color));
				descLayout.setVisibility(View.VISIBLE);
				descLayout.startAnimation(scaleAnim);
				eraseBtnLayout.clearAnimation();
			}
			break;
		}
	}

	/**
	 * Sets up a full-screen window with no title, installs CrashHandler for uncaught exceptions,
	 * reads the target effect from the intent, then binds views and labels. Screen metrics are
	 * taken before the delayed task, because the background decode and loadImage both size bitmaps
	 * with them.
	 */
	@Override
	@SuppressLint("WrongConstant")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request comes before setContentView, as Android requires window features to
		// be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_eraser_option);
		Thread.setDefaultUncaughtExceptionHandler
		(new CrashHandler(StickerEraseActivityCaldetia.this));
		effectType = getIntent().getStringExtra(IntentKeys.KEY_EFFECT);

		//defining animations
		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_slide_up);
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_slide_down);
		scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_scale_anim);
		bindViews();

		//defining textview
		autoText1 = findViewById(R.id.txt_auto1);
		lassoText1 = findViewById(R.id.txt_lasso1);
		eraseText1 = findViewById(R.id.txt_erase1);
		restoreText1 = findViewById(R.id.txt_restore1);
		zoomText1 = findViewById(R.id.txt_zoom1);
		autoText = findViewById(R.id.auto_txt);
		lassoText = findViewById(R.id.txt_lasso);
		eraseText = findViewById(R.id.erase_txt);
		restoreText = findViewById(R.id.restore_txt);
		zoomText = findViewById(R.id.zoom_txt);

		// Cleared here, before the delayed task reads it, so that task takes the else branch and
		// the walkthrough branches in onClick do not run.
		isFirstRun = false;

		//get screen height and width
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		// For example, a display 2000 pixels tall at density 3 gives 2000 - 360 = 1640.
		canvasHeight = metrics.heightPixels - EraseUtils.dpToPx(this,120);
		bgIndex = 1;

		//delay to run method after 1000 millisecond
		mainLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFirstRun) {
					bgImageView.setImageBitmap(EraseUtils.decodeScaledBitmap(StickerEraseActivityCaldetia.this,
							R.drawable.tbg3,screenWidth,canvasHeight));
					bgBitmap = EraseUtils.decodeBitmap(StickerEraseActivityCaldetia.this, R.drawable.tbg3);
				} else {
					bgImageView.setImageBitmap(EraseUtils.decodeScaledBitmap(StickerEraseActivityCaldetia.this,
							R.drawable.tbg,screenWidth,canvasHeight));
					bgBitmap = EraseUtils.decodeBitmap(StickerEraseActivityCaldetia.this, R.drawable.tbg);
				}


				// load and resize imported image
				loadImage();
			}
		}, 1000);
	}

	/**
	 * Recycles the padded source if it is still held and closes the editor's progress dialog when
	 * the activity is not finishing. If the import never reached initEditor, editorView is null
	 * and the NullPointerException is caught, so the rest of teardown and super.onDestroy still
	 * run.
	 */
	@Override
	public void onDestroy() {

		// releasing memory by recyclying bitmap
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}

		try {
			if (!isFinishing() && editorView.progressDialog != null
					&& editorView.progressDialog.isShowing()) {
				editorView.progressDialog.dismiss();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
}
