/*
 * Drives threshold calibration and white-balance calibration through the app's screens on
 * synthetic sheet pictures, using the capture and detection helpers from DetectionFlowTest. The
 * threshold tests use grey paper, so a threshold of 100 or 150 keeps the paper white and 190 or
 * 200 makes it black. The white-balance tests use a tinted paper and check that detection output
 * turns grey once a calibration has been saved and switched on. calibrate, pixel, redAround and px
 * map sheet millimetres onto the flattened sheet shown by DetectionActivity.
 */
package org.dorlavo.seedcounter.mobile.activities;

import static org.dorlavo.seedcounter.mobile.activities.DetectionFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.core.measure.detect.debug.DebugImage;
import org.dorlavo.seedcounter.OpenCvRobolectricRunner;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Threshold calibration and white-balance calibration. */
@RunWith(OpenCvRobolectricRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestCamera.class)
public class CalibrationTest {
	/**
	 * In the BGR order of SheetPictures' picture. CAST_PAPER has red 245 against blue 150, a
	 * difference of 95.
	 */
	static final Scalar GREY_PAPER = new Scalar(180, 180, 180), CAST_PAPER = new Scalar(150, 200, 245);

	@Test
	public void thresholdIsShownSetAndUsedForSheetDetection() {
		MainActivity main = AppTests.startMain();
		// With threshold 100, the grey-180 paper is above it and shows white.
		SeedCounterApplication.settings.setThreshold(100);
		FrameCaptureActivity capture = openCapture(main, R.id.btnToCalibration);
		shoot(capture, new SheetPictures(GREY_PAPER).seed(150, 100, 7, 3));
		Intent[] started = new Intent[1];
		// waitFor polls until the capture starts the calibration screen. That screen is then built
		// from the captured intent.
		waitFor(() -> (started[0] = shadowOf(capture).getNextStartedActivity()) != null);
		ActivityController<CalibrationActivity> controller = Robolectric.buildActivity(CalibrationActivity.class, started[0]).setup();
		CalibrationActivity calibration = controller.get();
		assertEquals(100, calibration.thresholdBar.getProgress());
		assertShown(calibration, true);

		((Button) calibration.findViewById(R.id.btSetToDefaultThresholdParam)).performClick();
		// The default is 200, above the paper's 180, so the paper turns black.
		assertEquals(200, SeedCounterApplication.settings.getThreshold());
		assertShown(calibration, false);

		SeekBar bar = calibration.thresholdBar;
		bar.setProgress(150);
		// Calls the listener directly, as a finished drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertShown(calibration, true);
		// The stored threshold is checked after pause and stop.
		controller.pause().stop();
		assertEquals(150, SeedCounterApplication.settings.getThreshold());

		SeedCounterApplication.settings.setNewSheetSearch(true);
		// Sheet detection with threshold 150 still finds the paper and its 4 seeds.
		DetectionActivity detection = detect(openCapture(main, R.id.btnToDetection), new SheetPictures(GREY_PAPER).seeds(4));
		assertEquals(4, detection.results.getStore().getParticles().size());
	}

	@Test
	public void calibratedThresholdAbovePaperFindsNoSheet() {
		MainActivity main = AppTests.startMain();
		SeedCounterApplication.settings.setNewSheetSearch(true);
		// 190 is above the paper's grey of 180, so no pixel passes and no sheet is found.
		SeedCounterApplication.settings.setThreshold(190);
		FrameCaptureActivity capture = openCapture(main, R.id.btnToDetection);
		shoot(capture, new SheetPictures(GREY_PAPER).seeds(4));
		// Waits until the capture surface can be locked again before reading the toast.
		waitFor(() -> capture.surfaceView.tryLock());
		assertEquals("Sheet not found. Please try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void whiteBalanceCalibrationMarksSeedAndCorrectsLaterDetection() {
		MainActivity main = AppTests.startMain();
		SheetPictures cast = new SheetPictures(CAST_PAPER).seed(60, 60, 9, 4).seed(150, 110, 7, 3).seed(240, 160, 5, 2.5);
		int[] paper = pixel(detect(openCapture(main, R.id.btnToDetection), cast), 20, 190);
		// Without white balance, the paper at (20, 190) mm keeps the tint: red exceeds blue by
		// more than 60.
		assertTrue(paper[0] - paper[2] > 60);

		DetectionActivity calibration = calibrate(main);
		// Only the middle seed is marked red, and the seeds at (60, 60) and (240, 160) are not.
		assertTrue(redAround(calibration, 150, 110) > 50);
		assertEquals(0, redAround(calibration, 60, 60));
		assertEquals(0, redAround(calibration, 240, 160));
		// A click on the shown image saves the calibration.
		shadowOf(calibration).getContentView().performClick();
		assertEquals("Calibration saved.", ShadowToast.getTextOfLatestToast());
		assertFalse(SeedCounterApplication.settings.getWbCalibParam().isEmpty());

		SeedCounterApplication.settings.setUseWhiteBalance(true);
		paper = pixel(detect(openCapture(main, R.id.btnToDetection), cast), 20, 190);
		// With the saved gains applied, the paper's channels agree within 16.
		assertEquals(paper[0], paper[1], 16);
		assertEquals(paper[1], paper[2], 16);
	}

	@Test
	public void whiteBalanceDataReadBackCorrectsAlikeAndNoSeedIsReported() {
		Mat rgba = new Mat();
		Imgproc.cvtColor(new SheetPictures(CAST_PAPER).seeds(3).picture, rgba, Imgproc.COLOR_BGR2RGBA);
		// Level 1.0 raises every channel of the paper to its brightest channel's mean.
		DebugImage measured = new DebugImage(rgba, 1.0);
		Mat direct = rgba.clone(), readBack = rgba.clone();
		measured.applyTo(direct);
		DebugImage.fromString(measured.toString()).applyTo(readBack);
		// Gains read back from toString must give the same picture within one grey level.
		assertEquals(0, Core.norm(direct, readBack, Core.NORM_INF), 1);
		Point p = SheetPictures.at(20, 190);
		double[] px = readBack.get((int) p.y, (int) p.x);
		// After correction, the paper's channels agree within 3.
		assertEquals(px[0], px[1], 3);
		assertEquals(px[1], px[2], 3);

		MainActivity main = AppTests.startMain();
		detect(openCapture(main, R.id.btnToDetection), new SheetPictures(CAST_PAPER));
		calibrate(main);
		// A picture with no seeds leaves calibration nothing to mark, and an error toast reports
		// it.
		assertEquals("Error: no seeds for calibration detected.", ShadowToast.getTextOfLatestToast());
	}

	/** DetectionActivity with PURPOSE CALIBRATION on the frames and sheet the last capture left. */
	static DetectionActivity calibrate(MainActivity main) {
		// The purpose is passed as the enum's string.
		Intent intent = new Intent(main, DetectionActivity.class).putExtra("PURPOSE", FrameCaptureActivity.Purpose.CALIBRATION.toString());
		DetectionActivity calibration = Robolectric.buildActivity(DetectionActivity.class, intent).setup().get();
		// Waits until detection has results and the content view has become the result image.
		waitFor(() -> calibration.results != null && shadowOf(calibration).getContentView() instanceof ImageView);
		return calibration;
	}

	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Paper white or black as told; background and seed black. */
	static void assertShown(CalibrationActivity calibration, boolean paperWhite) {
		Bitmap b = shown(calibration.imageView);
		Point paper = SheetPictures.at(20, 190), seed = SheetPictures.at(150, 100);
		assertEquals(paperWhite ? Color.WHITE : Color.BLACK, b.getPixel((int) paper.x, (int) paper.y));
		// (20, 20) is a picture pixel on the background outside the sheet.
		assertEquals(Color.BLACK, b.getPixel(20, 20));
		assertEquals(Color.BLACK, b.getPixel((int) seed.x, (int) seed.y));
	}

	/** The shown flattened sheet's pixel at (x, y) mm, as {r, g, b}. */
	static int[] pixel(DetectionActivity detection, double x, double y) {
		Bitmap b = shown((ImageView) shadowOf(detection).getContentView());
		// The x axis uses the 297 mm side and the y axis the 210 mm side.
		int c = b.getPixel(px(x, b.getWidth(), 297), px(y, b.getHeight(), 210));
		return new int[] { Color.red(c), Color.green(c), Color.blue(c) };
	}

	/** Red marking pixels within 8 mm of (x, y) mm on the shown flattened sheet. */
	static int redAround(DetectionActivity detection, double x, double y) {
		Bitmap b = shown((ImageView) shadowOf(detection).getContentView());
		int n = 0;
		// A 16 mm square around the point. Upper ends are exclusive.
		for (int i = px(x - 8, b.getWidth(), 297); i < px(x + 8, b.getWidth(), 297); i++)
			for (int j = px(y - 8, b.getHeight(), 210); j < px(y + 8, b.getHeight(), 210); j++) {
				int c = b.getPixel(i, j);
				// Counts only strong red, which leaves paper and seeds out.
				if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) n++;
			}
		return n;
	}

	/** mm on the sheet to a pixel of the flattened sheet, which warpPage crops by 2% on each side. */
	static int px(double mm, int size, double side) {
		// A pixel is (mm / side − 0.02) × size / 0.96. For example, 20 mm on a 960-pixel width
		// with side 297 gives 67.34 − 20 = 47.34, which rounds to 47.
		return (int) Math.round(mm / side * size / 0.96 - size * 0.02 / 0.96);
	}
}
