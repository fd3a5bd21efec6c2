/*
 * Checks the rules that sheet and seed detection rely on: how ImageProcessor orders corners, how
 * corners are carried between frame sizes, and how seed splitting is switched by the static
 * application settings.
 */
package org.dorlavo.seedcounter.mobile.activities;

import static org.junit.Assert.*;

import java.util.Arrays;

import app.measure.detect.page.ImageProcessor;
import app.page.detect.PageDetector;
import org.dorlavo.seedcounter.mobile.ResolutionException;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.OpenCvRobolectricRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/** The rules sheet and seed detection rest on. */
@RunWith(OpenCvRobolectricRunner.class)
public class SheetRulesTest {

	@Test
	public void cornersAreOrderedOrRefused() throws ResolutionException {
		Point ul = new Point(12, 30), ur = new Point(610, 8), br = new Point(630, 450), bl = new Point(30, 470);
		// The corners are given shuffled; getCorners must return them clockwise from upper left.
		Point[] any = { br, ul, bl, ur };
		assertArrayEquals(new Point[] { ul, ur, br, bl }, new ImageProcessor(any).getCorners());
		try {
			// Three points lie above the fourth, so there is no single upper pair, and the
			// constructor must throw ResolutionException.
			new ImageProcessor(new Point[] { new Point(0, 0), new Point(10, 0), new Point(20, 0), new Point(5, 100) });
			fail("three corners above the middle cannot be ordered");
		} catch (ResolutionException expected) {
		}
	}

	@Test
	public void sheetIsCarriedOntoTheOtherFrame() {
		ImageProcessor sheet = new ImageProcessor(new Point(10, 20), new Point(600, 20), new Point(600, 400), new Point(10, 400));
		// Going from 640 x 480 to 1920 x 960 scales x by 3 and y by 2, so (10, 20) becomes (30,
		// 40) and (600, 400) becomes (1800, 800).
		ImageProcessor carried = ImageProcessor.rescale(new Mat(480, 640, CvType.CV_8UC4), new Mat(960, 1920, CvType.CV_8UC4), sheet);
		assertEquals(Arrays.asList(new Point(30, 40), new Point(1800, 40), new Point(1800, 800), new Point(30, 800)),
				Arrays.asList(carried.getCorners()));
	}

	@Test
	public void mergedSeedsAreSplitOnlyWhenAsked() throws ResolutionException {
		// Called before the static SeedCounterApplication.settings is read below.
		AppTests.startMain();
		// a flat sheet, 4.3 px a mm, two seeds of 7 x 3 mm touching end to end
		Mat page = new Mat(960, 1280, CvType.CV_8UC3, new Scalar(235, 235, 235));
		// Half axes of 3.5 and 1.5 mm at 4.3 px a mm give 7 x 3 mm seeds; centres 7 x 4.3 px apart
		// make them meet end to end as one dark blob.
		for (int i = 0; i < 2; i++) Imgproc.ellipse(page, new Point(600 + i * 7 * 4.3, 480), new Size(3.5 * 4.3, 1.5 * 4.3), 0, 0, 360, new Scalar(30, 45, 70), -1);
		PageDetector detector = new PageDetector(SeedCounterApplication.settings.getSheetFormat());
		Mat flat = detector.warpPage(page, new ImageProcessor(new Point(0, 0), new Point(1280, 0), new Point(1280, 960), new Point(0, 960)));

		// These settings are static and stay changed after this test; with watershed off, the
		// touching pair must count as a single seed.
		SeedCounterApplication.settings.setUseWatershed(false);
		assertEquals(1, detector.detectSeeds(flat).size());
		SeedCounterApplication.settings.setUseWatershed(true);
		SeedCounterApplication.settings.setWatershedSensitivity(80);
		assertEquals(2, detector.detectSeeds(flat).size());
	}
}
