/*
 * Checks delayed counting. With delayed calculation on, a detection shot stores the picture and a
 * DELAYED measurement and starts SeedCounterService instead of a detection screen. runService then
 * plays the service until it stops itself, and the measurement is expected to be counted or marked
 * FAILURE. The camera, shooting and polling helpers come from DetectionFlowTest, and TestCamera
 * returns the picture SheetPictures draws.
 */
package org.dorlavo.seedcounter.mobile.activities;

import static org.dorlavo.seedcounter.mobile.activities.DetectionFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.Date;
import java.util.List;

import app.measure.Measurement;
import app.measure.SheetFormat;
import org.dorlavo.seedcounter.OpenCvRobolectricRunner;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Delayed counting by SeedCounterService. */
@RunWith(OpenCvRobolectricRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestCamera.class)
public class DelayedCountingTest {

	@Test
	public void detectionSavesPictureAndServiceCountsIt() {
		MainActivity main = AppTests.startMain();
		// Set on the settings that startMain has made ready, before the capture screen is opened.
		SeedCounterApplication.settings.setUseDelayCalculation(true);
		FrameCaptureActivity capture = openCapture(main, R.id.btnToDetection);
		shoot(capture, new SheetPictures().seeds(5));
		// A one-element array lets the lambda hand the intent out. The capture completes
		// asynchronously, so the started service is polled for.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(capture).getNextStartedService()) != null);
		assertEquals(SeedCounterService.class.getName(), started[0].getComponent().getClassName());
		// In delayed mode, no detection screen is started.
		assertNull(shadowOf(capture).getNextStartedActivity());

		Measurement delayed = SeedCounterApplication.controller.getMeasurements().get(0);
		assertEquals(Measurement.CalcStatus.DELAYED, delayed.getStatus());
		File picture = delayed.getFile();
		// The name is delayed_ plus four hex digits. The file sits directly in the saved-images
		// directory, not in a subfolder.
		assertTrue(picture.getName().matches("delayed_[0-9a-f]{4}\\.png") && picture.exists());
		assertEquals(SeedCounterApplication.settings.getSavedImagesDir(), picture.getParentFile());

		runService(started[0]);
		Measurement counted = SeedCounterApplication.controller.getMeasurements().get(0);
		assertEquals(Measurement.CalcStatus.CALCULATED, counted.getStatus());
		assertEquals(5, counted.getParticles().size());
		// The service writes its result image next to the picture, with _out inserted before the
		// extension.
		assertTrue(new File(picture.getParentFile(), picture.getName().replace(".png", "_out.png")).exists());
	}

	@Test
	public void missingFileAndNoSheetFail() {
		AppTests.startMain();
		File dir = SeedCounterApplication.settings.getSavedImagesDir();
		dir.mkdirs();
		File blank = new File(dir, "delayed_0000.png");
		// A uniformly coloured picture with no sheet on it.
		Imgcodecs.imwrite(blank.getAbsolutePath(), new SheetPictures(new Scalar(45, 50, 55)).picture);
		Date date = new Date();
		SeedCounterApplication.controller.saveMeasurement(new Measurement("gone", date, new File(dir, "delayed_ffff.png"), SheetFormat.A4, Measurement.CalcStatus.DELAYED));
		SeedCounterApplication.controller.saveMeasurement(new Measurement("blank", date, blank, SheetFormat.A4, Measurement.CalcStatus.DELAYED));

		// A bare intent is enough, because the service finds the DELAYED rows in the database
		// itself.
		runService(new Intent(RuntimeEnvironment.getApplication(), SeedCounterService.class));
		List<Measurement> all = SeedCounterApplication.controller.getMeasurements();
		assertEquals(2, all.size());
		for (Measurement m : all) {
			assertEquals(Measurement.CalcStatus.FAILURE, m.getStatus());
			assertTrue(m.getName(), m.getName().equals("gone Error: Image file isn't specified or not exists.") || m.getName().equals("blank"));
		}
		assertFalse(new File(dir, "delayed_0000_out.png").exists());
	}

	/** Runs the service as Android does and waits until no measurement is DELAYED and it stopped itself. */
	static void runService(Intent intent) {
		// Calls create and then startCommand with flags 0 and start id 1, as the framework would.
		// The work finishes asynchronously, so the loop below waits for the service to stop
		// itself.
		SeedCounterService service = Robolectric.buildService(SeedCounterService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		for (Measurement m : SeedCounterApplication.controller.getMeasurements())
			assertNotEquals(Measurement.CalcStatus.DELAYED, m.getStatus());
	}
}
