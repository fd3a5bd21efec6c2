/*
 * Paints a fake camera frame in memory: the constructor fills a dark 1280 x 960 picture and lays
 * the rotated sheet on it. seed and seeds then paint seed ellipses through the same mm-to-pixel
 * mapping in at, and png encodes whatever has been painted so far.
 */
package org.dorlavo.seedcounter.mobile.activities;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Draws a photographed sheet: a light A4 sheet lying landscape, a little rotated, on a dark
 * background, with dark seeds of a known size in mm.
 */
final class SheetPictures {
	static final int W = 1280, H = 960;
	/**
	 * 1150 px span the sheet's 297 mm, about 3.87 px a mm, so the sheet is about 813 px high and
	 * has a dark border all round inside the frame.
	 */
	static final double ANGLE = Math.toRadians(3), PX_PER_MM = 1150 / 297.0;

	final Mat picture = new Mat(H, W, CvType.CV_8UC3, new Scalar(45, 50, 55));

	SheetPictures(Scalar paper) {
		Point[] corners = { at(0, 0), at(297, 0), at(297, 210), at(0, 210) };
		Imgproc.fillConvexPoly(picture, new MatOfPoint(corners), paper);
	}

	SheetPictures() {
		this(new Scalar(235, 235, 235));
	}

	/** A seed centred at (x, y) mm on the sheet, length and width in mm, along the sheet's long side. */
	SheetPictures seed(double x, double y, double length, double width) {
		// OpenCV takes half axes, hence the halving; the ellipse is turned by the sheet's own
		// angle so the seed stays along the long side.
		Imgproc.ellipse(picture, at(x, y), new Size(length / 2 * PX_PER_MM, width / 2 * PX_PER_MM),
				Math.toDegrees(ANGLE), 0, 360, new Scalar(30, 45, 70), -1);
		return this;
	}

	/** Seeds of 7 x 3 mm in a row, 25 mm apart. */
	SheetPictures seeds(int n) {
		// Nine seeds to a row, starting at x 40 mm, with rows 50 mm apart from y 60 mm: seed 9
		// goes to (40, 110).
		for (int i = 0; i < n; i++) seed(40 + 25 * (i % 9), 60 + 50 * (i / 9), 7, 3);
		return this;
	}

	byte[] png() {
		MatOfByte out = new MatOfByte();
		Imgcodecs.imencode(".png", picture, out);
		return out.toArray();
	}

	/** A point on the sheet in mm, in picture pixels. */
	static Point at(double x, double y) {
		double dx = (x - 148.5) * PX_PER_MM, dy = (y - 105) * PX_PER_MM;
		// Rotates about the sheet centre, which sits at the frame centre: (0, 0) mm lands near
		// pixel (87, 44).
		return new Point(W / 2 + dx * Math.cos(ANGLE) - dy * Math.sin(ANGLE), H / 2 + dx * Math.sin(ANGLE) + dy * Math.cos(ANGLE));
	}
}
