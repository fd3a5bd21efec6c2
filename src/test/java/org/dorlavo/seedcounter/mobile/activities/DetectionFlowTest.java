/*
 * Tests the detection flow against a fake camera. openCapture clicks a main-screen button and
 * builds FrameCaptureActivity from the started intent. shoot loads a generated sheet picture into
 * TestCamera and fakes the tap and the autofocus. detect waits until DetectionActivity has been
 * started and shows its result image. Processing finishes asynchronously, so waitFor polls a
 * condition while draining the main looper. DelayedCountingTest reuses these static helpers.
 */
package org.dorlavo.seedcounter.mobile.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import app.measure.Measurement;
import com.android.internal.view.menu.ContextMenuBuilder;
import app.measure.Particle;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.OpenCvRobolectricRunner;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Size;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Seed detection from the main screen's Detection button to the saved measurement. */
@RunWith(OpenCvRobolectricRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestCamera.class)
public class DetectionFlowTest {

	@Test
	public void countsMeasuresAndSavesSeeds() {
		MainActivity main = AppTests.startMain();
		SeedCounterApplication.settings.setSaveResultImages(true);
		FrameCaptureActivity capture = openCapture(main, R.id.btnToDetection);
		DetectionActivity detection = detect(capture, new SheetPictures().seeds(6));

		Measurement found = detection.results.getStore();
		assertEquals(6, found.getParticles().size());
		for (Particle p : found.getParticles()) {
			// Length and width may come out in either order, so the larger and smaller sides are
			// compared instead.
			double longer = Math.max(p.getLength(), p.getWidth()), shorter = Math.min(p.getLength(), p.getWidth());
			assertEquals(7, longer, 7 * 0.15);
			assertEquals(3, shorter, 3 * 0.15);
			// The inscribed ratio should be near short over long, 3/7 ≈ 0.43, within 0.1.
			assertEquals(3.0 / 7, p.getInscribedRatio(), 0.1);
		}

		// A tap on the result image shows SaveResultsDialog. It is a framework fragment, so it is
		// looked up through getFragmentManager.
		shadowOf(detection).getContentView().performClick();
		idle();
		DetectionActivity.SaveResultsDialog dialog = (DetectionActivity.SaveResultsDialog) detection.getFragmentManager().findFragmentByTag("SaveResultsDialog");
		((EditText) dialog.getView().findViewById(R.id.measurementName)).setText("wheat");
		((Button) dialog.getView().findViewById(R.id.btnSaveAndExit)).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(detection).getNextStartedActivity().getComponent().getClassName());

		List<Measurement> saved = SeedCounterApplication.controller.getMeasurements();
		assertEquals(1, saved.size());
		assertEquals("wheat", saved.get(0).getName());
		assertEquals(6, saved.get(0).getParticles().size());
		File[] days = SeedCounterApplication.settings.getSavedImagesDir().listFiles();
		assertTrue(days[0].listFiles()[0].getName().startsWith("wheat"));
	}

	@Test
	public void continuesUnderTheNameAtTheChosenResolution() {
		FrameCaptureActivity capture = openCapture(AppTests.startMain(), R.id.btnToDetection);
		ContextMenuBuilder menu = new ContextMenuBuilder(capture);
		capture.onCreateContextMenu(menu, capture.surfaceView, null);
		capture.onContextItemSelected(menu.getItem(0).getSubMenu().getItem(1));
		assertEquals(new Size(2048, 1536), capture.seedResolution.getSize());

		DetectionActivity detection = detect(capture, new SheetPictures().seeds(5));
		shadowOf(detection).getContentView().performClick();
		idle();
		DetectionActivity.SaveResultsDialog dialog = (DetectionActivity.SaveResultsDialog) detection.getFragmentManager().findFragmentByTag("SaveResultsDialog");
		((EditText) dialog.getView().findViewById(R.id.measurementName)).setText("rye");
		((Button) dialog.getView().findViewById(R.id.btnSaveAndContinue)).performClick();
		// Results are not routed between separately built activities, so the detection screen's
		// result code and intent are handed to the capture screen here.
		shadowOf(capture).receiveResult(shadowOf(capture).peekNextStartedActivityForResult().intent, shadowOf(detection).getResultCode(), shadowOf(detection).getResultIntent());
		assertEquals("rye", capture.getIntent().getStringExtra("MeasurementName"));
		assertEquals(5, SeedCounterApplication.controller.getMeasurements().get(0).getParticles().size());
	}

	@Test
	public void classifiesTrashSeedsAndTouchingOnTheCalibratedThreshold() {
		MainActivity main = AppTests.startMain();
		SeedCounterApplication.settings.setUseStatObjClassification(true);
		SeedCounterApplication.settings.setNewSheetSearch(true);
		SheetPictures picture = new SheetPictures().seeds(8);
		// Three seeds 2.8 apart overlap and must merge into the single touching object.
		for (int i = 0; i < 3; i++) picture.seed(200, 150 + 2.8 * i, 7, 3);
		// The smaller object is the one expected to be trash.
		picture.seed(100, 170, 4, 1.5);
		DetectionActivity detection = detect(openCapture(main, R.id.btnToDetection), picture);

		int[] byCount = new int[3];
		for (Particle p : detection.results.getStore().getParticles()) byCount[p.getObjType()]++;
		assertArrayEquals(new int[] { 1, 8, 1 }, byCount);
	}

	@Test
	public void withoutExtrasTheSaveDialogStartsWithNoName() {
		FrameCaptureActivity capture = openCapture(AppTests.startMain(), R.id.btnToDetection);
		shoot(capture, new SheetPictures().seeds(2));
		// This wait only confirms processing finished; the started intent is deliberately not
		// passed on.
		waitFor(() -> shadowOf(capture).getNextStartedActivity() != null);
		DetectionActivity detection = Robolectric.buildActivity(DetectionActivity.class).setup().get();
		waitFor(() -> detection.results != null && shadowOf(detection).getContentView() instanceof ImageView);
		shadowOf(detection).getContentView().performClick();
		idle();
		DetectionActivity.SaveResultsDialog dialog = (DetectionActivity.SaveResultsDialog) detection.getFragmentManager().findFragmentByTag("SaveResultsDialog");
		assertEquals("", ((EditText) dialog.getView().findViewById(R.id.measurementName)).getText().toString());
	}

	@Test
	public void aLockedCameraClosesTheCaptureScreen() throws Exception {
		MainActivity main = AppTests.startMain();
		TestCamera.locked = true;
		FrameCaptureActivity capture = openCapture(main, R.id.btnToDetection);
		TestCamera.locked = false;
		assertTrue(capture.isFinishing());
		Thread surface = new Thread(() -> capture.previewCallback.surfaceCreated(capture.surfaceHolder));
		surface.setDaemon(true);
		surface.start();
		surface.join(5000);
		assertFalse("the surface waits for a camera that never comes", surface.isAlive());
	}

	@Test
	public void noSheetIsReportedAndPreviewReturns() {
		FrameCaptureActivity capture = openCapture(AppTests.startMain(), R.id.btnToDetection);
		shoot(capture, new SheetPictures(new org.opencv.core.Scalar(45, 50, 55)));
		waitFor(() -> "Sheet not found. Please try again.".equals(ShadowToast.getTextOfLatestToast()) && capture.surfaceView.tryLock());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	/**
	 * Consumes main's next started intent, so call it once per click.
	 */
	static FrameCaptureActivity openCapture(MainActivity main, int button) {
		((Button) main.findViewById(button)).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(FrameCaptureActivity.class, intent).setup().get();
	}

	/** Shoots the picture; returns the started detection screen, done. */
	static DetectionActivity detect(FrameCaptureActivity capture, SheetPictures picture) {
		shoot(capture, picture);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(capture).getNextStartedActivity()) != null);
		DetectionActivity detection = Robolectric.buildActivity(DetectionActivity.class, started[0]).setup().get();
		waitFor(() -> detection.results != null && shadowOf(detection).getContentView() instanceof ImageView);
		return detection;
	}

	/** A tap on the preview; the camera focuses and takes the picture. */
	static void shoot(FrameCaptureActivity capture, SheetPictures picture) {
		// The tap starts focusing, and the faked successful autofocus completes it, so the picture
		// is taken from TestCamera.
		TestCamera.picture = picture.png();
		capture.surfaceView.performClick();
		shadowOf(capture.camera).invokeAutoFocusCallback(true, capture.camera);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 20 ms for up to 60 s, draining the main looper on each round so results posted
	 * from other threads are delivered. Past the limit it fails with "timed out".
	 */
	static void waitFor(Supplier<Boolean> done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.get()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}
}
