/*
 * Robolectric tests that drive the sticker-erase screen the way a user would, through its buttons,
 * seek bars and editor touches, and then check pixels of the edited bitmap, button text and icons,
 * toasts, dialogs and the static cutout fields of the effect screens. Each test sets the static
 * source picture, builds the activity with an effect key and usually waits until the editor view
 * exists. Work that finishes on a worker thread is reached by polling while the main looper idles.
 * Expected pixels follow the padding and scaling given in the class comment.
 */
package com.caldetia.photoeditor.effect.erase_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldetia.photoeditor.effect.R;
import com.caldetia.photoeditor.effect.activity.DripEffectActivityCaldetia;
import com.caldetia.photoeditor.effect.activity.FramesActivityCaldetia;
import com.caldetia.photoeditor.effect.activity.NeonActivityCaldetia;
import com.caldetia.photoeditor.effect.activity.WingsActivityCaldetia;
import com.caldetia.photoeditor.effect.motion_tool.MotionEffectActivityCaldetia;
import com.caldetia.photoeditor.effect.utils.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The screen as the app starts it: sourceBitmap set, the Intent naming the effect. A 200 x 150
 * picture is padded by 42 px and fitted to 320 x 350, so the editor is 320 x 264 and its pixel
 * (x, y) shows the picture's ((x / 1.1268) - 42, (y / 1.1268) - 42). Touches act 75 px above.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerEraseActivityCaldetiaTest {

	/**
	 * An opaque fill for test pictures and the value of a fully cleared pixel.
	 */
	private static final int PICTURE = 0xFF3366CC, TRANSPARENT = 0;

	/**
	 * Kept so that a test can take the activity through pause, stop and destroy.
	 */
	private ActivityController<StickerEraseActivityCaldetia> controller;
	private StickerEraseActivityCaldetia activity;

	private static Bitmap picture(int color) {
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		return picture;
	}

	/**
	 * Creates and resumes the activity only; the editor may not exist yet when this returns.
	 */
	private void start(Bitmap picture, String effect) {
		StickerEraseActivityCaldetia.sourceBitmap = picture;
		controller = Robolectric.buildActivity(StickerEraseActivityCaldetia.class,
				new Intent().putExtra(IntentKeys.KEY_EFFECT, effect)).setup();
		activity = controller.get();
	}

	/**
	 * Idles the main looper for a second, then polls until the editor is built or the screen has
	 * given up and is finishing.
	 */
	private void open(Bitmap picture, String effect) {
		start(picture, effect);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> activity.editorView != null || activity.isFinishing());
	}

	/**
	 * Checks every 20 ms for up to 10 s, idling the main looper each time so that work posted from
	 * other threads, such as an auto fill's result, gets to run.
	 */
	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			SystemClock.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idle(int millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	// a finger at each point in turn: down, moves, up
	private static void touch(View view, float... xy) {
		// Each event gets its own time, i ms after the down.
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is the down and the last pair is the up, so two points give a down
			// and an up. A single pair would give only a down.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0));
		}
	}

	/**
	 * Both pointers share one y, so their spacing is simply |x1 - x0|.
	 */
	private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private int pixel(int x, int y) {
		return activity.editorView.getFinalBitmap().getPixel(x, y);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The resource id Robolectric recorded for the drawable now on the image view.
	 */
	private int imageRes(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void waitForDialogToClose() {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void opensThePicturePaddedAndFittedOverTheBackground() {
		// The picture fills the middle of the 320 x 264 editor, while the 42 px padding, for
		// example at (20, 132), stays transparent.
		open(picture(PICTURE), IntentKeys.NEON);
		Bitmap edited = activity.editorView.getFinalBitmap();
		assertEquals(320, edited.getWidth());
		assertEquals(264, edited.getHeight());
		assertEquals(PICTURE, pixel(160, 132));
		assertEquals(TRANSPARENT, pixel(20, 132));
		assertEquals(2, activity.mainLayout.getChildCount());
		assertEquals(View.GONE, activity.previewImageView.getVisibility());
		ImageView background = activity.findViewById(R.id.tbg_img);
		assertEquals(0xFFE0E0E0, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void withoutAPictureTheScreenReportsAndFinishes() {
		open(null, IntentKeys.NEON);
		assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aToolBeforeTheEditorExistsOnlyWarns() {
		start(picture(PICTURE), IntentKeys.NEON);
		click(R.id.btn_erase);
		assertEquals(activity.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
		click(R.id.btn_back);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eraseClearsUnderTheBrushAboveTheFinger() {
		open(picture(PICTURE), IntentKeys.NEON);
		click(R.id.btn_erase);
		touch(activity.editorView, 100, 175, 200, 175);
		assertEquals(TRANSPARENT, pixel(150, 100));
		assertEquals(TRANSPARENT, pixel(150, 118));
		assertEquals(PICTURE, pixel(150, 122));
		assertEquals(PICTURE, pixel(150, 175));
		((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(8);
		touch(activity.editorView, 100, 225, 200, 225);
		assertEquals(TRANSPARENT, pixel(150, 158));
		assertEquals(PICTURE, pixel(150, 162));
		((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(150);
		touch(activity.editorView, 250, 200, 250, 200);
		assertEquals(TRANSPARENT, pixel(250, 200));
	}

	@Test
	public void brushButtonSwitchesBetweenRoundAndSquare() {
		open(picture(PICTURE), IntentKeys.NEON);
		click(R.id.btn_erase);
		// The centre is (100, 100). (83, 83) lies about 24 px away, which is outside a radius-20
		// circle but inside the square brush of side 40.
		touch(activity.editorView, 100, 175, 100, 175);
		assertEquals(PICTURE, pixel(83, 83));
		click(R.id.btn_brush);
		assertEquals(R.drawable.ic_circles, imageRes(R.id.btn_brush));
		touch(activity.editorView, 200, 175, 200, 175);
		assertEquals(TRANSPARENT, pixel(183, 83));
		click(R.id.btn_brush);
		assertEquals(R.drawable.ic_square, imageRes(R.id.btn_brush));
	}

	@Test
	public void restorePaintsTheOriginalBack() {
		open(picture(PICTURE), IntentKeys.NEON);
		click(R.id.btn_erase);
		// Erases x 100 to 200 along row 100. Restoring from x 140 to 160 then brings back roughly
		// 120 to 180, so x 150 returns and x 110 stays cleared.
		touch(activity.editorView, 100, 175, 200, 175);
		click(R.id.btn_restore);
		assertEquals(View.VISIBLE, activity.previewImageView.getVisibility());
		touch(activity.editorView, 140, 175, 160, 175);
		assertEquals(PICTURE, pixel(150, 100));
		assertEquals(TRANSPARENT, pixel(110, 100));
	}

	@Test
	public void autoClearsTheSimilarAreaAndTheThresholdBarRerunsIt() {
		// left half grey, with a patch 30 and a patch 31 lighter; right half red
		Bitmap picture = picture(0xFF646464);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 150; y++) {
				if (x >= 100) {
					picture.setPixel(x, y, 0xFFC83232);
				} else if (x >= 20 && x < 40 && y >= 20 && y < 40) {
					picture.setPixel(x, y, 0xFF828282);
				} else if (x >= 60 && x < 80 && y >= 60 && y < 80) {
					picture.setPixel(x, y, 0xFF838383);
				}
			}
		}
		open(picture, IntentKeys.NEON);
		click(R.id.btn_auto);
		// Acts at editor (60, 100), which is picture (11, 46) and lies in the grey area.
		touch(activity.editorView, 60, 175, 60, 175);
		waitFor(() -> text(R.id.txt_undo).equals("1"));
		// Editor (81, 81) is picture (29, 29), inside the 30-lighter patch, so the fill reaches
		// it. Editor (126, 126) is picture (69, 69), inside the 31-lighter patch, so it stays. The
		// red half differs by 100 in red and stays too.
		assertEquals(TRANSPARENT, pixel(59, 194));
		assertEquals(TRANSPARENT, pixel(81, 81));
		assertEquals(0xFF838383, pixel(126, 126));
		assertEquals(0xFFC83232, pixel(216, 131));

		SeekBar threshold = activity.findViewById(R.id.threshold_seekbar);
		// Setting the progress alone is not enough, because the rerun happens when tracking stops.
		// The new threshold is expected to take in the 31 patch but still not the red.
		threshold.setProgress(21);
		shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
		waitFor(() -> pixel(126, 126) == TRANSPARENT);
		assertEquals(0xFFC83232, pixel(216, 131));
		// The rerun replaces the latest step instead of adding another, so the undo count stays at
		// 1.
		assertEquals("1", text(R.id.txt_undo));

		click(R.id.btn_undo);
		waitFor(() -> text(R.id.txt_undo).equals("0"));
		assertEquals(0xFF646464, pixel(59, 194));
		waitForDialogToClose();
	}

	@Test
	public void lassoCutsInsideOrOutsideTheLoop() {
		open(picture(PICTURE), IntentKeys.NEON);
		click(R.id.btn_lasso);
		View offsetBar = activity.findViewById(R.id.offset_seekbar_lay);
		// With no closed loop there is nothing to cut, so no undo step is recorded.
		click(R.id.inside_cut_lay);
		assertEquals("0", text(R.id.txt_undo));
		// Draws a loop around editor x 100 to 150 and y 100 to 150. While the closed loop waits
		// for a cut, the offset bar is hidden.
		touch(activity.editorView, 100, 175, 150, 175, 150, 225, 100, 225);
		assertEquals(View.GONE, offsetBar.getVisibility());
		click(R.id.inside_cut_lay);
		assertEquals(View.VISIBLE, offsetBar.getVisibility());
		assertEquals(TRANSPARENT, pixel(125, 125));
		assertEquals(PICTURE, pixel(95, 125));

		// The second loop covers editor x 200 to 250. Cutting outside it also clears the first
		// loop's surroundings, such as (95, 125).
		touch(activity.editorView, 200, 175, 250, 175, 250, 225, 200, 225);
		click(R.id.outside_cut_lay);
		assertEquals(PICTURE, pixel(225, 125));
		assertEquals(TRANSPARENT, pixel(180, 125));
		assertEquals(TRANSPARENT, pixel(95, 125));
		assertEquals("2", text(R.id.txt_undo));
	}

	@Test
	public void zoomScalesAndMovesThePictureAndTheBrushKeepsItsScreenSize() {
		open(picture(PICTURE), IntentKeys.NEON);
		click(R.id.btn_zoom);
		View mainLayout = activity.mainLayout;
		// A one-finger drag from x 10 to x 30 moves the layout by 20.
		touch(mainLayout, 10, 10, 30, 10, 30, 10);
		assertEquals(20, mainLayout.getTranslationX(), 0.01);
		mainLayout.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_DOWN, 100, 100, 100));
		mainLayout.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 100));
		// The finger spacing grows from 100 to 200 at scale 1, so the scale doubles to 2.
		mainLayout.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50, 250, 100));
		assertEquals(2, mainLayout.getScaleX(), 0.01);
		assertEquals(2, mainLayout.getScaleY(), 0.01);

		click(R.id.btn_erase);
		// At scale 2 both the offset and the radius are halved: 75 / 2 = 37.5 moves the brush to y
		// 100, and a radius of 10 clears up to x 160 but not x 162.
		touch(activity.editorView, 150, 137.5f, 150, 137.5f);
		assertEquals(TRANSPARENT, pixel(158, 100));
		assertEquals(PICTURE, pixel(162, 100));
	}

	@Test
	public void undoAndRedoStepThroughTheStrokesAndShowTheCounts() {
		open(picture(PICTURE), IntentKeys.NEON);
		assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
		click(R.id.btn_erase);
		touch(activity.editorView, 100, 175, 200, 175);
		assertEquals("1", text(R.id.txt_undo));
		assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());
		// The enabled and disabled states each show their own icon, ic_undo_new and ic_undo_new1.
		assertEquals(R.drawable.ic_undo_new, imageRes(R.id.btn_undo));

		click(R.id.btn_undo);
		// Undo finishes asynchronously, so the test waits for the redo count before reading pixels
		// and then waits for the latest dialog to close.
		waitFor(() -> text(R.id.txt_redo).equals("1"));
		assertEquals(PICTURE, pixel(150, 100));
		assertEquals("0", text(R.id.txt_undo));
		assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
		assertEquals(R.drawable.ic_undo_new1, imageRes(R.id.btn_undo));
		assertTrue(activity.findViewById(R.id.btn_redo).isEnabled());
		assertEquals(R.drawable.ic_redo_new, imageRes(R.id.btn_redo));
		waitForDialogToClose();

		click(R.id.btn_redo);
		waitFor(() -> text(R.id.txt_redo).equals("0"));
		assertEquals(TRANSPARENT, pixel(150, 100));
		assertEquals(R.drawable.ic_redo_new1, imageRes(R.id.btn_redo));
		waitForDialogToClose();
	}

	@Test
	public void backgroundButtonCyclesAndShowsTheNextOne() {
		open(picture(PICTURE), IntentKeys.NEON);
		int[] colors = {0xFFBBDEFB, 0xFFFFF59D, 0xFFF8BBD0, 0xFFC8E6C9, 0xFF37474F, 0xFFE0E0E0};
		int[] images = {R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5, R.drawable.tbg};
		ImageView background = activity.findViewById(R.id.tbg_img);
		// Seven clicks pass the sixth background and wrap round. The button then shows the
		// background that the next click will bring.
		for (int i = 0; i < 7; i++) {
			click(R.id.btn_bg);
			assertEquals(colors[i % 6], ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));
			assertEquals(images[(i + 1) % 6], imageRes(R.id.btn_bg));
		}
	}

	@Test
	public void toolPanelSlidesUpAndDown() {
		open(picture(PICTURE), IntentKeys.NEON);
		View panel = activity.findViewById(R.id.rv_up);
		click(R.id.btn_up);
		idle(500);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.rel_down_btns).getVisibility());
		click(R.id.rel_down);
		idle(500);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_down_btns).getVisibility());

		click(R.id.btn_up);
		idle(500);
		click(R.id.erase_btn_lay1);
		idle(500);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(activity.getString(R.string.erase), text(R.id.headertext));
		click(R.id.rel_lasso_btn);
		idle(500);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(activity.getString(R.string.lasso), text(R.id.headertext));
	}

	@Test
	public void saveHandsTheFullQualityCutoutToTheNamedEffect() {
		// Each pixel's red and green equal its coordinates, so any pixel of the cutout can be
		// matched to its place in the picture.
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 150; y++) {
				picture.setPixel(x, y, Color.rgb(x, y, 128));
			}
		}
		open(picture, IntentKeys.WINGS);
		click(R.id.btn_erase);
		// Erases around editor (50, 50), which is picture (2, 2) after the padding and scale are
		// undone.
		touch(activity.editorView, 50, 125, 50, 125);
		click(R.id.save_image_btn);
		Bitmap cutout = WingsActivityCaldetia.cutoutBitmap;
		// The cutout has the picture's own 200 x 150 size rather than the editor's. Pixels away
		// from the stroke, such as (61, 7), which lies about 66 editor px from the brush, keep
		// their exact original colour.
		assertEquals(200, cutout.getWidth());
		assertEquals(150, cutout.getHeight());
		assertEquals(TRANSPARENT, cutout.getPixel(2, 2));
		assertEquals(Color.rgb(150, 100, 128), cutout.getPixel(150, 100));
		assertEquals(Color.rgb(61, 7, 128), cutout.getPixel(61, 7));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachEffectKeyGetsItsOwnCutoutAndAnUnknownOneNone() {
		// The first four keys line up with the fields checked below. The last key matches no
		// effect screen.
		String[] keys = {IntentKeys.NEON, IntentKeys.FRAMES, IntentKeys.DRIP, IntentKeys.MOTION, "unknown"};
		for (String key : keys) {
			// The cutout fields are static and outlive each activity, so they are cleared before
			// every run.
			NeonActivityCaldetia.cutoutBitmap = FramesActivityCaldetia.cutoutBitmap = null;
			DripEffectActivityCaldetia.cutoutBitmap = MotionEffectActivityCaldetia.cutoutBitmap = null;
			open(picture(PICTURE), key);
			click(R.id.save_image_btn);
			Bitmap[] fields = {NeonActivityCaldetia.cutoutBitmap, FramesActivityCaldetia.cutoutBitmap,
					DripEffectActivityCaldetia.cutoutBitmap, MotionEffectActivityCaldetia.cutoutBitmap};
			for (int i = 0; i < fields.length; i++) {
				// Only the field of the screen named by the key may be set, and an unknown key
				// still ends the screen with RESULT_OK.
				assertEquals(key, key.equals(keys[i]), fields[i] != null);
			}
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		open(picture(PICTURE), IntentKeys.NEON);
		click(R.id.btn_back);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.no).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		click(R.id.btn_back);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyFreesThePictureAndACrashFinishesAndIsPassedOn() {
		Throwable[] passedOn = new Throwable[1];
		// Installed before the screen opens, so that this handler becomes the one a crash is
		// handed on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn[0] = throwable);
		open(picture(PICTURE), IntentKeys.NEON);
		ProgressDialog progress = ProgressDialog.show(activity, "", "");
		activity.editorView.progressDialog = progress;
		// Destroying the screen is expected to drop the static source picture and dismiss a
		// progress dialog that is still showing.
		controller.pause().stop().destroy();
		assertNull(StickerEraseActivityCaldetia.sourceBitmap);
		assertFalse(progress.isShowing());

		RuntimeException crash = new RuntimeException("crash");
		// Goes to the handler installed while the screen opened, which is expected to finish the
		// activity and pass the same throwable on.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertTrue(activity.isFinishing());
		assertSame(crash, passedOn[0]);
	}
}
