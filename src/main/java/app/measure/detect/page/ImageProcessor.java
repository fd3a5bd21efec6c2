/*
 * Holds a sheet's four corner points in a fixed order. They come either already ordered or as an
 * unordered array sorted by GeometryUtils.orderQuad, which can reject them. rescale maps the
 * corners found on one Mat onto another Mat of a different size, axis by axis.
 */
package app.measure.detect.page;

import app.page.detect.GeometryUtils;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.dorlavo.seedcounter.mobile.ResolutionException;

/**
 * The four corners of a sheet found on a picture, in the order upper-left, upper-right,
 * bottom-right, bottom-left.
 */
public class ImageProcessor {
	
	private final Point[] corners;
	
	public ImageProcessor ( final Point ul, final Point ur, final Point br, final Point bl ) {
		
		corners = new Point[] { ul, ur, br, bl };
		
	}
	
	/**
	 * Takes four corners in any order; throws when they cannot be ordered.
	 */
	public ImageProcessor ( final Point[] points ) throws ResolutionException {
		
		// orderQuad rearranges the array it gets, so sorting a copy leaves the caller's array
		// untouched.
		corners = points.clone();
		if ( ! GeometryUtils.orderQuad( corners ) ) throw new ResolutionException( "The sheet corners cannot be ordered." );
		
	}
	
	public Point[] getCorners() {
		
		return corners;
		
	}
	
	/**
	 * Carries the sheet found on frame onto the size of target.
	 */
	public static ImageProcessor rescale ( final Mat frame, final Mat target, final ImageProcessor sheet ) {
		
		// Each axis scales on its own. For a frame of 640×480 and a target of 1920×1440, sx = sy =
		// 3, so a corner at (100, 50) moves to (300, 150).
		final double sx = (double)target.cols() / frame.cols();
		final double sy = (double)target.rows() / frame.rows();
		final Point[] p = new Point[4];
		for ( int i = 0; i < 4; i++ ) p[i] = new Point( sheet.corners[i].x * sx, sheet.corners[i].y * sy );
		
		// Uses the four-point constructor because the corners are already in order and need no
		// sorting.
		return new ImageProcessor( p[0], p[1], p[2], p[3] );
		
	}
	
}
