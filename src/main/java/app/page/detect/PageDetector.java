/*
 * Finds a sheet of paper in a camera image, straightens it, then finds and measures the seeds on
 * it. detectPage finds the sheet corners, either from four detected lines or from the largest
 * bright contour reduced to a quadrilateral. warpPage maps those corners onto the full image,
 * crops a border and sets the padding fields. detectSeeds and measureSeed read the padding fields,
 * so warpPage must run first or they throw ResolutionException.
 */
package app.page.detect;

import app.contour.ContourGeometry;
import app.contour.LineSegment;
import app.contour.SegmentUtils;
import app.measure.Particle;
import app.measure.SheetFormat;
import app.measure.detect.mask.MaskBuilder;
import app.measure.detect.page.ImageProcessor;
import app.metrics.PointResult;
import app.metrics.ShapeMetrics;
import app.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.dorlavo.seedcounter.mobile.ResolutionException;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

public class PageDetector {
	
	/**
	 * Fraction of image height that an opposite side must lie beyond, by Hausdorff distance, for
	 * pickRectangle to accept it.
	 */
	protected double margin = 0.33;
	/**
	 * The constructor overwrites both defaults, giving paperW the long side and paperH the short
	 * side.
	 */
	protected double paperW = 297f;
	protected double paperH = 210f;
	/**
	 * -1 means warpPage has not run yet; afterwards these hold the pixel border cropped from each
	 * side.
	 */
	protected int paperPaddingX = -1; // still unknown
	protected int paperPaddingY = -1; // still unknown
	
	protected Scalar redColor = new Scalar( 0, 0, 255 );
	protected Scalar blueColor = new Scalar( 255, 0, 0 );
	protected Scalar greenColor = new Scalar( 0, 255, 0 );
	
	public PageDetector ( final SheetFormat fmt ) {
		
		setPageSize( fmt );
		
	}
	
	private Particle measureSeed( final Mat img, MatOfPoint c ) throws ResolutionException {
		
		if ( -1 == paperPaddingX || -1 == paperPaddingY ) throw new ResolutionException("Padding isn't initialized.");
		
		// Adding back the border cropped from each side gives the whole sheet in pixels; 960
		// columns with padding 20 give 1000, so a 297-wide sheet gives 0.297 units per pixel.
		final double paperPaddedW = img.cols() + paperPaddingX * 2;
		final double paperPaddedH = img.rows() + paperPaddingY * 2;
		
		final double pixelH = paperH / paperPaddedH;
		final double pixelW = paperW / paperPaddedW;
		
		final MatOfPoint2f f2 = new MatOfPoint2f();
		c.convertTo( f2, CvType.CV_32FC2 );
		
		RotatedRect r = Imgproc.minAreaRect( f2 );
		
		final Point[] points = new Point[4];
		r.points( points );
		
		// The extents of the rectangle's first side weight the horizontal and vertical scales,
		// because pixelW and pixelH can differ.
		final LineSegment w = new LineSegment( points[0], points[1] );
		final double avgW = Math.abs( w.getDeltaX().doubleValue() );
		final double avgH = Math.abs( w.getDeltaY().doubleValue() );
		
		// A horizontal first side gives pixelH2 = pixelW and pixelW2 = pixelH; a 45-degree side
		// averages them. A zero-length side gives 0/0, so NaN.
		final double pixelH2 = avgW / ( avgW + avgH ) * pixelW + avgH / ( avgW + avgH ) * pixelH;
		final double pixelW2 = avgW / ( avgW + avgH ) * pixelH + avgH / ( avgW + avgH ) * pixelW;
		
		final double width = pixelH2 * GeometryUtils.pointDistance(points[0], points[1]);
		final double height = pixelW2 * GeometryUtils.pointDistance(points[1], points[2]);
		final double area = Imgproc.contourArea( c, false );
		final double scaledArea = pixelW2 * ( pixelH2 * area );
		
		// Averages the outline points, not the filled area; an empty contour leaves n at 0 and
		// gives NaN.
		double mx = 0., my = 0., n = 0.;
		for ( int p1 = 0; p1 < c.rows(); p1++ ) {
			for ( int p2 = 0; p2 < c.cols(); p2++ ) { // ogni punto
				
				final double[] punto = c.get( p1, p2 );
				
				mx += punto[0];
				my += punto[1];
				
				n++;
				
			}
			
		}
		
		final Rect bounds = Imgproc.boundingRect( c ); // bounding box
		// The axis crossing below gets the same bounding-box shift, so their distance equals the
		// distance in image coordinates.
		final double[] cm = new double[] { mx / n - bounds.x, my / n - bounds.y }; // centro di massa
		
		// A joins the midpoints of sides 0-1 and 2-3, and B joins those of sides 1-2 and 3-0,
		// giving the rectangle's two axes.
		double[] pointA1 = new double[] { ( points[0].x + points[1].x ) / 2., ( points[0].y + points[1].y ) / 2. };
		double[] pointA2 = new double[] { ( points[2].x + points[3].x ) / 2., ( points[2].y + points[3].y ) / 2. };
		double[] pointB1 = new double[] { ( points[1].x + points[2].x ) / 2., ( points[1].y + points[2].y ) / 2. };
		double[] pointB2 = new double[] { ( points[0].x + points[3].x ) / 2., ( points[0].y + points[3].y ) / 2. };
		
		final double[] temp1;
		final double[] temp2;
		
		// Swaps so that A is always the longer axis.
		if ( GeometryUtils.euclideanDistance( pointA1, pointA2 ) < GeometryUtils.euclideanDistance( pointB1, pointB2 ) ) {
			
			temp1 = pointA1;
			temp2 = pointA2;
			
			pointA1 = pointB1;
			pointA2 = pointB2;
			
			pointB1 = temp1;
			pointB2 = temp2;
			
		}
		
		// A rectangle's axes cross at its centre, so dist is how far the outline's mean point lies
		// from that centre.
		final double[] ia = GeometryUtils.intersectSegments( pointA1, pointA2, pointB1, pointB2 );
		final double[] im = new double[] { ia[0] - bounds.x, ia[1] - bounds.y };
		
		final double dist = GeometryUtils.euclideanDistance( im, cm );
		
		final Particle p = new Particle( c, width, height );
		p.setArea(scaledArea);
		p.setMassCenter(cm);
		p.setAxisIntersection(im);
		p.setDistance(dist);
		
		p.setCircularityIndex( ShapeMetrics.computeCircularity(c) );
		p.setRoundness( ShapeMetrics.computeRoundness(c) );
		p.setRugosity( ShapeMetrics.computeRugosity(c) );
		p.setSolidity( ShapeMetrics.computeSolidity(c) );
		
		final PointResult ri = ShapeMetrics.findInscribedCenter( c );
		final PointResult cb = ShapeMetrics.findEnclosingCircle( c );
		// Radius of a circle with the contour's pixel area, which makes the inscribed distance
		// unitless.
		final double dp = Math.sqrt( area / Math.PI );
		
		p.setInscribedRatio( ri.getDistance() / cb.getDistance() );
		
		p.setEquivalentRatio( ri.getDistance() / dp );
		
		return p;
		
	}
	
	/*
	 * Contours that look fragmented or whose area exceeds the threshold are split into separate seed contours,
	 * the others are kept as they are.
	 * */
	private List<MatOfPoint> splitMergedContours( final List<MatOfPoint> contours, final double threshold ) {
		
		final List<MatOfPoint> list = new LinkedList<MatOfPoint>();
		
		for ( MatOfPoint contour : contours ) {
			
			if ( isFragmented( contour ) || Imgproc.contourArea( contour ) > threshold ) {
				
				final Rect r = Imgproc.boundingRect( contour );
				
				final List<MatOfPoint> splittedContours = splitContour( contour, r );
				
				for ( MatOfPoint splittedContour : splittedContours ) {
					
					list.add( splittedContour );
					
				}
				
			} else {
				
				list.add( contour );
				
			}
			
		}
		
		return list;
		
	}
	
	private static List<MatOfPoint> extractSeedContours( final Mat contourLabels, int maxContours ) {
		
		final List<MatOfPoint> output = new ArrayList<MatOfPoint>();
		
		// Watershed labels start at 2, so label c+2 is core c; background 1 and boundaries -1
		// never match.
		for ( int c = 0; c < maxContours; c++ ) {
			
			Mat imgTmp = Mat.zeros( contourLabels.size(), CvType.CV_8UC1 );
			
			for ( int y = 0; y < contourLabels.rows(); y++ ) {
				for ( int x = 0; x < contourLabels.cols(); x++ ) {
					
					// Each label takes a full pixel scan, so the cost is labels times pixels, and
					// one label may give several contours or none.
					if ( c + 2 == contourLabels.get(y, x)[0] ) imgTmp.put( y, x, new double[] { 255d } );
					
				}
				
			}
			
			final List<MatOfPoint> contourList = new ArrayList<MatOfPoint>();
			Imgproc.findContours( imgTmp, contourList, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE );
			output.addAll(contourList);
			imgTmp.release();
			
		}
		
		return output;
		
	}
	
	private List<MatOfPoint> splitContour( final MatOfPoint contour, final Rect r ) {
		
		final List<MatOfPoint> output = new ArrayList<MatOfPoint>();
		
		// Shifted to the box origin and filled into a box-sized image, so the watershed sees this
		// seed alone; without at least two cores the contour is kept whole.
		final MatOfPoint c = translateContour( contour, -r.x, -r.y );
		
		final Mat contourLabels = Mat.zeros( r.size(), CvType.CV_8UC3 );
		Imgproc.drawContours( contourLabels, Arrays.asList( c ), -1, new Scalar( 255d, 255d, 255d ), -1 );
		
		final List<MatOfPoint> contoursList = findSeedContours( contourLabels );
		
		if ( null == contoursList ) {
			output.add( contour );
			return output;
		}
		
		for ( MatOfPoint splittedContour : contoursList ) {
			
			output.add( translateContour( splittedContour, r.x, r.y ) );
			
		}

		return output;
		
	}
	
	/**
	 * Returns a shifted copy and leaves the input unchanged; (5,7) shifted by (-3,-4) becomes
	 * (2,3).
	 */
	private MatOfPoint translateContour( final MatOfPoint c, final int x, final int y ) {
		
		final Point[] points = new Point[c.rows() * c.cols()];
		
		int i = 0;
		for ( Point point : c.toArray() ) {
			
			points[i] = new Point( point.x + x, point.y + y );
			i++;
			
		}
		
		final MatOfPoint out = new MatOfPoint();
		out.fromArray( points );
		
		return out;
		
	}
	
	/**
	 * Judges from its corners whether a contour is several touching seeds, measured against the
	 * radius of a circle with the same perimeter.
	 */
	public static boolean isFragmented( final MatOfPoint contour ) {
		
		boolean out = false;
		
		final MatOfPoint2f contour2f = new MatOfPoint2f( contour.toArray() );

		// A perimeter of 62.83 gives 10, so a corner is near within 5 and lines are close within
		// 2.5.
		final double average = Imgproc.arcLength( contour2f, true ) / ( 2d * Math.PI );
		final double[] vCenter = ContourGeometry.centroid( contour );
		
		final List<LineSegment> segments = SegmentUtils.buildSegments( contour, 8 );
		final List<Pair<Point, LineSegment>> corners = SegmentUtils.extractCorners( segments );
		
		// many corners close to the centre
		if ( corners.size() >= 2 ) {
			
			short nearcorners = 0;
			
			for ( Pair<Point, LineSegment> corner : corners ) {
				
				final double dist = ContourGeometry.distanceFromLine( corner.getSecond(), vCenter );
				
				if ( dist < average / 2d ) nearcorners++;
				
			}
			
			// Three or more corner lines passing within half that radius of the centroid mark the
			// contour as fragmented.
			if ( nearcorners >= 3 ) out = true;
			
		}
		
		if ( corners.size() >= 2 ) {
			
			for ( int a = 0; a < corners.size(); a++ ) {
				for ( int b = a + 1; b < corners.size(); b++ ) {
					
					final LineSegment r1 = corners.get(a).getSecond();
					final LineSegment r2 = corners.get(b).getSecond();
					
					final double angle = ContourGeometry.angleBetweenDegrees( r1, r2 );
					
					// Two corner segments over 140 degrees apart, where either one's start lies
					// within a quarter radius of the other's line, also mark it; out never returns
					// to false.
					if ( angle > 140d ) {
						
						final double r1_r2_dist = ContourGeometry.distanceFromLine( r1, r2.toStartPoint() );
						if ( r1_r2_dist < average / 4d ) out = true;
						final double r2_r1_dist = ContourGeometry.distanceFromLine( r2, r1.toStartPoint() );
						if ( r2_r1_dist < average / 4d ) out = true;
						
					}
					
				}
				
			}
			
		}
		
		return out;
		
	}
	
	/**
	 * Picks the line whose angle magnitude is closest to π/2; angles 1.4 and -1.6 deviate by 0.17
	 * and 0.03, so the second wins. Ties keep the first, and an empty list gives null.
	 */
	private static double[] findNearestPerpendicular( final double[] line, final List<double[]> lines ) {
		
		double[] res = null;
		double angle = Double.MAX_VALUE;
		for ( double[] subject : lines ) {
			
			final double currAngle = GeometryUtils.segmentAngle(line, subject);
			final double currAbsAngle = Math.abs( Math.abs( currAngle ) - 1.5707963 );
			if ( currAbsAngle < angle ) {
				
				angle = currAbsAngle;
				res = subject;
				
			}
			
		}
		
		return res;
		
	}
	
	/**
	 * Compares the raw angle values, not their magnitudes; ties keep the first, and an empty list
	 * gives null.
	 */
	private static double[] findNearest( final double[] line, final List<double[]> lines ) {
		
		double[] res = null;
		double angle = Double.MAX_VALUE;
		for ( double[] subject : lines ) {
			
			final double currAngle = GeometryUtils.segmentAngle(line, subject);
			if ( currAngle < angle ) {
				
				angle = currAngle;
				res = subject;
				
			}
			
		}
		
		return res;
		
	}
	
	/*
	 * Each line is intersected with the two lines that are not parallel to it, in order around the quad.
	 * */
	private static ImageProcessor buildCorners ( final Mat lines ) {
		
		final Point[] pts = new Point[4];
		
		if ( GeometryUtils.isNearlyParallel( lines.get( 0, 0 ), lines.get( 0, 2 ) ) ) {
		
			pts[0] = GeometryUtils.intersectionAsPoint( lines.get( 0, 0 ), lines.get( 0, 1 ) );
			pts[1] = GeometryUtils.intersectionAsPoint( lines.get( 0, 1 ), lines.get( 0, 2 ) );
			pts[2] = GeometryUtils.intersectionAsPoint( lines.get( 0, 2 ), lines.get( 0, 3 ) );
			pts[3] = GeometryUtils.intersectionAsPoint( lines.get( 0, 3 ), lines.get( 0, 0 ) );
		
		} else if ( GeometryUtils.isNearlyParallel( lines.get( 0, 0 ), lines.get( 0, 1 ) ) ) {
				
			pts[0] = GeometryUtils.intersectionAsPoint( lines.get( 0, 0 ), lines.get( 0, 2 ) );
			pts[1] = GeometryUtils.intersectionAsPoint( lines.get( 0, 2 ), lines.get( 0, 1 ) );
			pts[2] = GeometryUtils.intersectionAsPoint( lines.get( 0, 1 ), lines.get( 0, 3 ) );
			pts[3] = GeometryUtils.intersectionAsPoint( lines.get( 0, 3 ), lines.get( 0, 0 ) );
			
		} else {
			
			pts[0] = GeometryUtils.intersectionAsPoint( lines.get( 0, 0 ), lines.get( 0, 2 ) );
			pts[1] = GeometryUtils.intersectionAsPoint( lines.get( 0, 2 ), lines.get( 0, 3 ) );
			pts[2] = GeometryUtils.intersectionAsPoint( lines.get( 0, 3 ), lines.get( 0, 1 ) );
			pts[3] = GeometryUtils.intersectionAsPoint( lines.get( 0, 1 ), lines.get( 0, 0 ) );
			
		}
		
		GeometryUtils.orderQuad( pts );
		
		return new ImageProcessor( pts[0], pts[1], pts[2], pts[3] );
	
	}
	
	private static List<MatOfPoint> findSeedContours ( final Mat src ) {
		
		Mat gray = new Mat();
		Imgproc.cvtColor( src, gray, Imgproc.COLOR_RGBA2GRAY );
		
		final Mat element1, element2;
		
		// Opening removes specks, and dilating the result gives grown, outside which every pixel
		// is background.
		element1 = Imgproc.getStructuringElement( Imgproc.MORPH_RECT, new Size( 3, 3) );
		final Mat cleaned = new Mat();
		Imgproc.morphologyEx( gray, cleaned, Imgproc.MORPH_OPEN, element1 );
		
		element2 = Imgproc.getStructuringElement( Imgproc.MORPH_RECT, new Size( 3, 3 ) );
		final Mat grown = new Mat();
		Imgproc.dilate( cleaned, grown, element2 );
		
		final Mat transformed = new Mat();
		Imgproc.distanceTransform( cleaned, transformed, Imgproc.DIST_L2, Imgproc.DIST_MASK_5 );
		
		Mat thresholded = new Mat();
		
		final double thresholdBoost = SeedCounterApplication.settings.getWatershedSensitivity();
		// Sensitivity 50 and a peak distance of 20 give 0.7 × 0.5 × 20 + 0.55 = 7.55, so only
		// pixels farther than 7.55 from the background stay as cores.
		final double delta = 0.7 * ( thresholdBoost / 100d ) * Core.minMaxLoc( transformed ).maxVal + 0.55;
		Imgproc.threshold( transformed, thresholded, delta, 255, Imgproc.THRESH_BINARY );
		
		thresholded.convertTo( thresholded, CvType.CV_8UC1 ); // for find contours method
		final Mat eroded = new Mat();
		// The band between grown and the cores is where watershed must decide the labels.
		Core.subtract( grown, thresholded, eroded );
		
		final List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		final List<MatOfPoint> output = new ArrayList<MatOfPoint>();
		
		Imgproc.findContours( thresholded.clone(), contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE );
		
		// One core means nothing to split, and the caller reads null as keeping the contour.
		if ( contours.size() < 2 ) return null;
		
		// Markers: 1 for known background and c+2 for core c, drawn as an outline and then filled.
		final Mat contourLabels = Mat.zeros( gray.size(), CvType.CV_32SC1 );
		contourLabels.setTo( new Scalar( 1d ) );
		
		for ( int c = 0; c < contours.size(); c++ ) {
			
			Imgproc.drawContours( contourLabels, Arrays.asList( contours.get(c) ), -1, new Scalar( c + 2 ), 1 );
			Imgproc.drawContours( contourLabels, Arrays.asList( contours.get(c) ), -1, new Scalar( c + 2 ), -1 );
			
		}
		
		final Mat eroded_notnull = new Mat( eroded.size(), eroded.type() );
		Core.bitwise_not( eroded, eroded_notnull );
		eroded_notnull.convertTo( eroded_notnull, CvType.CV_32SC1 );
		
		// Where eroded is set, the label is ANDed with 0 (inverted 255), marking the unknown band
		// as 0; the mask leaves other labels unchanged.
		Core.bitwise_and( contourLabels, eroded_notnull, contourLabels, eroded );

		// Needs an 8-bit three-channel image, which splitContour gives; it fills the 0 band and
		// writes -1 on region boundaries.
		Imgproc.watershed( src, contourLabels );
		
		output.addAll( extractSeedContours( contourLabels, contours.size() ) );
		
		return output;
		
	}
	
	public ImageProcessor detectPage( final Mat src ) {
		
		final int w = src.cols();
		final int h = src.rows();
		ImageProcessor out = null;
		
		if ( ! SeedCounterApplication.settings.isNewSheetSearch() ) {
			
			final Mat processed = new MaskBuilder( false, w * h / TWEAK_COEFFICIENT ).process(src.clone());
		
			// For 1920 by 1080, lines within about 44.2 pixels merge, and an opposite side must
			// lie beyond 356.4 pixels.
			final double maxIntervalX = w * TWEAK_THRESHOLD_LIMIT_X /* 0.023 */;
			final double maxIntervalTheta = h * margin;
			
			final Mat lines = GeometryUtils.detectLines( processed );
			final Mat sides = pickRectangle( lines, maxIntervalTheta, maxIntervalX );
			
			if ( null == sides ) return null; // no page rectangle found
			
			out = buildCorners( sides );
			
		} else {
			
			Mat gray = new Mat( h, w, CvType.CV_8UC1 );
			Imgproc.cvtColor( src, gray, Imgproc.COLOR_RGBA2GRAY );
			
			Mat edges = new Mat( h, w, CvType.CV_8UC1 );
			Imgproc.threshold( gray, edges, SeedCounterApplication.settings.getThreshold(), 255f, Imgproc.THRESH_BINARY );
			
			gray.release();
			
			List<MatOfPoint> contours = new LinkedList<MatOfPoint>();
			
			Imgproc.findContours( edges.clone(), contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE );
			
			// max contour
			MatOfPoint maxContour = GeometryUtils.largestByArea( contours );
			if ( null == maxContour ) return null; // nothing above the threshold
			
			final MatOfPoint2f contour2f = new MatOfPoint2f( maxContour.toArray() );
			
			final double peri = Imgproc.arcLength( contour2f, true );
			final MatOfPoint2f approx = new MatOfPoint2f();
			// Tolerance is 2% of the perimeter; only exactly four vertices count as the sheet,
			// otherwise out stays null.
			Imgproc.approxPolyDP( contour2f, approx, 0.02 * peri, true );
			
			if ( approx.size().height * approx.size().width == 4 ) {
				
				try {
					
					out = new ImageProcessor( approx.toArray() );
					
				} catch ( ResolutionException e ) {
					
					return null;
					
				}
				
			}
			
		}
		
		return out;
		
	}
	
	public List<RotatedRect> toRotatedRects ( final List<MatOfPoint> list ) {
		
		final List<RotatedRect> rects = new ArrayList<RotatedRect>();
		
		for ( int a = 0; a < list.size(); a++ ) {
			
			final MatOfPoint2f points = new MatOfPoint2f();
			list.get(a).convertTo( points, CvType.CV_32FC2 );
			rects.add( Imgproc.minAreaRect( points ) );
			
		}
		
		return rects;
		
	}

	public Mat pickRectangle( final Mat intervals, final double maxIntervalTheta, final double maxIntervalX ) {
		
		//clustering
		List<double[]> clustered = GeometryUtils.clusterLines( intervals, maxIntervalX );
			
		// With at least four lines, best and secondBest are never null.
		if ( clustered.size() < 4 ) return null; // too few lines
		
		List<List<double[]>> candidates = new LinkedList<List<double[]>>();
		
		// scorro tutte le rette
		for ( double[] line : clustered ) {
			
			final List<double[]> candidate = new LinkedList<double[]>();
			
			// per ogni retta cerco il rettangolo migliore
			
			final List<double[]> mutableClustered = new LinkedList<double[]>();
			for ( double[] d : clustered ) mutableClustered.add(d);
			mutableClustered.remove( line );
			
			//cerco la retta più perpendicolare
			final double[] best = findNearestPerpendicular( line, mutableClustered );
			mutableClustered.remove( best );
			
			final double[] secondBest = findNearestPerpendicular( line, mutableClustered );
			mutableClustered.remove( secondBest );
			
			// nearest parallel line farther than the threshold
			double[] parallel = null;
			// Takes the most parallel remaining line, but drops it and retries while it lies
			// within maxIntervalTheta of the reference.
			while ( 0 != mutableClustered.size() ) {
				
				parallel = findNearest( line, mutableClustered );
				
				if ( GeometryUtils.segmentHausdorff( parallel, line ) > maxIntervalTheta ) break;
				mutableClustered.remove( parallel );
				parallel = null;
				
			}
				
				// A single reference line with no distant parallel ends the whole search with
				// null.
				if ( null == parallel ) return null;
				
				candidate.add(line);
				candidate.add(best);
				candidate.add(secondBest);
				candidate.add(parallel);
				
				// angle error
				final double[] error = new double[] { Math.abs( GeometryUtils.segmentAngle(line, best) - 1.5707963 ),
										 Math.abs( GeometryUtils.segmentAngle(line, secondBest) - 1.5707963 ),
										 GeometryUtils.segmentAngle(line, parallel) };
				// The fifth entry holds each perpendicular's deviation from π/2 and the parallel's
				// angle; 0.02, 0.05 and 0.01 sum to 0.08.
				candidate.add( error );
				
				candidates.add( candidate );
		}
		
		double angleError = Double.MAX_VALUE;
		
		List<double[]> out = null;
		for ( List<double[]> candidate : candidates ) {
			
			final double sum = candidate.get(4)[0] + candidate.get(4)[1] + candidate.get(4)[2];
			
			if ( sum < angleError ) {
				
				out = candidate;
				angleError = sum;
				
			}
			
		}
		
		if ( null == out ) return null;
		
		Mat sides = new Mat( 1, 4, intervals.type() );
		for ( int lineID = 0; lineID < 4; lineID++ ) sides.put( 0, lineID, out.get(lineID) ); // copy data
		
		return sides;
		
	}
	
	// --- algorithm constants ---
	protected static final double TWEAK_THRESHOLD_LIMIT_X = 0.023;
	protected static final int TWEAK_COEFFICIENT = 62370;
	// --- end of algorithm constants ---
	
	public Mat warpPage( final Mat src, final ImageProcessor page ) {
		
		// A 1000 by 750 image gives padding 20 and 15 after truncation.
		paperPaddingX = (int)( src.cols() * 0.02 );
		paperPaddingY = (int)( src.rows() * 0.02 );
		final Mat out = new Mat( src.rows(), src.cols(), src.type() );
		
		// Paired by index with page.getCorners(), so both arrays must list the corners in the same
		// order.
		final Point[] pointsDestDest = new Point[] { new Point( 0, 0 ),
									 	 new Point( out.cols(), 0 ),
									 	 new Point( out.cols(), out.rows() ),
									 	 new Point( 0, out.rows() ) };

		final MatOfPoint2f quad1 = new MatOfPoint2f( page.getCorners() );
		final MatOfPoint2f quad2 = new MatOfPoint2f( pointsDestDest );
		
		final Mat perspectiveTransform = Imgproc.getPerspectiveTransform( quad1, quad2 );
		
		Imgproc.warpPerspective( src, out, perspectiveTransform, out.size() );
		
		// The returned Mat is a view that shares data with out.
		return out.submat( paperPaddingY, out.rows() - paperPaddingY, paperPaddingX, out.cols() - paperPaddingX );
		
	}
	
	public void setPageSize( final SheetFormat fmt ) {
		
		// The long side feeds the horizontal scale, so the warped sheet is read as landscape.
		this.paperW = fmt.getLongSide();
		this.paperH = fmt.getShortSide();
		
	}
	
	/*
	 * Finds the seed contours on the warped page, filters them by size and measures each of them.
	 * */
	public List<Particle> detectSeeds( final Mat src ) throws ResolutionException {
		
		if ( -1 == paperPaddingX || -1 == paperPaddingY ) throw new ResolutionException("Padding isn't initialized.");
		
		final int w = src.cols();
		final int h = src.rows();
		
		final Mat processed = new MaskBuilder( true, w * h / TWEAK_COEFFICIENT ).process(src);
		
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		
		Imgproc.findContours( processed, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE );
		
		// split merged seeds
		if ( SeedCounterApplication.settings.isUseWatershed() ) contours = splitMergedContours( contours, ( w + paperPaddingX * 2 ) / paperW * 78d );
		
		contours = GeometryUtils.filterByRange( contours, ( w + 2 * paperPaddingX ) / paperW * SeedCounterApplication.settings.getMinSeedLength(), ( w + 2 * paperPaddingX ) / paperW * SeedCounterApplication.settings.getMaxSeedLength() );
		
		final List<Particle> particlesList = new ArrayList<Particle>(contours.size());
		
		for ( MatOfPoint contour : contours ) {
			
			particlesList.add( measureSeed( src, contour ) );
			
		}
		
		return particlesList;

	}

}
