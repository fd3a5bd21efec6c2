package app.page.detect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class GeometryUtils
{
	public static double hypot(double x, double y) //length of the vector (x, y)
	{
		return Math.sqrt(x * x + y * y);
	}
	
	public static double pointDistance(Point p1, Point p2) //returns distance between two 2D points
	{
		double xdist = Math.abs(p2.x - p1.x);
		double ydist = Math.abs(p2.y - p1.y);
		return Math.sqrt(xdist * xdist + ydist * ydist);
	}
	
	public static double segmentLength(double[] line) //returns length of a line segment
	{
		double x1 = line[0];
		double y1 = line[1];
		double x2 = line[2];
		double y2 = line[3];
		double x = Math.abs(x1 - x2);
		double y = Math.abs(y1 - y2);
		
		return Math.sqrt(x * x + y * y);
	}
	
	
	/**
	 * Deltas are taken as absolute values, so the dot product is never negative and the angle lies
	 * in 0..π/2; segments that mirror each other about an axis give angle 0.
	 */
	public static double segmentAngle(double[] l1, double[] l2) //helper function to check if line segments are parallel
	{
		double x1 = l1[0];
		double y1 = l1[1];
		double x2 = l1[2];
		double y2 = l1[3];

		double dx1 = Math.abs(x1 - x2);
		double dy1 = Math.abs(y1 - y2);

		double len1 = hypot(dx1, dy1);


		x1 = l2[0];
		y1 = l2[1];
		x2 = l2[2];
		y2 = l2[3];

		double dx2 = Math.abs(x1 - x2);
		double dy2 = Math.abs(y1 - y2);

		double len2 = hypot(dx2, dy2);

		double dotproduct = (dx1 * dx2 + dy1 * dy2) / (len1 * len2);
		double angle = Math.acos(dotproduct);
		
		return(angle);
	}

	
	/**
	 * A polygon is kept only if some pair of its points is farther apart than lower and no pair is
	 * farther than upper; an empty polygon is always dropped.
	 */
	public static List<MatOfPoint> filterByRange(List<MatOfPoint> polys, double lower, double upper) //keeps polygons whose largest span is above lower and not above upper
	{
		List<MatOfPoint> result = new ArrayList<MatOfPoint>();
		for (MatOfPoint poly : polys)
		{
			if(hasSpanAbove(poly, upper) || !hasSpanAbove(poly, lower))
			{
				continue;
			}
			result.add(poly);
		}

		return result;
	}
	
	protected static List<double[]> clusterLines(Mat mask, double TAU) //Note: should accept threshold (ONE) mask to
	{																	//			 avoid running unnecessary cycles
		
		List<double[]> clusters = new LinkedList<double[]>(); //clustered lines
		// The clusters can never hold more entries than there are elements in the mask, so this
		// array cannot overflow.
		double[] pWeights = new double[mask.cols() * mask.rows()]; //cluster weight array
		
		for (int x = 0; x < mask.cols(); x++)
		{
			for (int y = 0; y < mask.rows(); y++)
			{
				double[] segment = mask.get(y,x);
				boolean match = false;
				
				// A segment that matches several clusters is blended into each of them and
				// adds to each of their weights.
				for (int i = 0; i < clusters.size(); i++)
				{
					double[] cluster = clusters.get(i);

					
					if (GeometryUtils.segmentsMatch(segment, cluster, TAU))
					{
						
						blendLine(cluster, segment);
						pWeights[i] = pWeights[i] + 1;
						match = true;
						
					}
				}
				
				if (!match)
				{
					pWeights[clusters.size()] += 1;

					clusters.add(segment);
				}

			}
		}
		
		GeometryUtils.sortByWeight(clusters, pWeights);
		return clusters;
	}
	
	public static Mat detectLines(Mat in)
	{	
		
	  	Mat lines = new Mat();
	  	double divTheta = Math.toRadians(1);
	  	double rho = 1;
	  	double width = in.cols();
	  	// Both thresholds scale with in.cols(): for in.cols() = 600 they truncate to 198 and 126.
	  	double minT = width * 0.33;
	  	double maxLG = width * 0.21;
	  	Imgproc.HoughLinesP(in, lines, rho, divTheta, 100, (int) minT, (int) maxLG);
	  	
	  	return(lines);
	}
	
	// replaces line with a 999:1 blend weighted toward the longer of the two segments
	public static void blendLine(double[] line, double[] other)
	{
		// Ties take the else branch, so the incoming segment dominates. For example, if the longer
		// line has x 100 and the other has 0, the result is 99.9.
		if (GeometryUtils.segmentLength(line) > GeometryUtils.segmentLength(other))
		{
			line[0] = 0.999 * line[0] + 0.001 * other[0];
			line[1] = 0.999 * line[1] + 0.001 * other[1];
			line[2] = 0.999 * line[2] + 0.001 * other[2];
			line[3] = 0.999 * line[3] + 0.001 * other[3];
		}
		else
		{
			line[0] = 0.999 * other[0] + 0.001 * line[0];
			line[1] = 0.999 * other[1] + 0.001 * line[1];
			line[2] = 0.999 * other[2] + 0.001 * line[2];
			line[3] = 0.999 * other[3] + 0.001 * line[3];
		}
	}


	//matches nearly parallel lines whose end points are close or lie near the other line
	private static boolean segmentsMatch(double[] line_1, double[] line_2, double TAU)
	{
		double ax = line_1[0];
		double ay = line_1[1];
		double bx = line_1[2];
		double by = line_1[3];
		
		double cx = line_2[0];
		double cy = line_2[1];
		double dx = line_2[2];
		double dy = line_2[3];
		
		/*  Check for identical lines */
		
		 if (!GeometryUtils.isNearlyParallel(line_1, line_2)) //line blending occurs on lines of nearly identical slope
			 return false;
		 
		 
		 // Each coordinate is compared on its own against TAU, so the test region is a square.
		 // Both endpoint pairings are tried because the segments may run in opposite directions.
		 if ((Math.abs(ax - cx) < TAU) && (Math.abs(ay - cy) < TAU)) 
			 return true;
		
		
		 if ((Math.abs(bx - dx) < TAU) && (Math.abs(by - dy) < TAU)) 
			 return true;
		
		 
		 if ((Math.abs(ax - dx) < TAU) && (Math.abs(ay - dy) < TAU))
			 return true;
		
		
		 if ((Math.abs(bx - cx) < TAU) && (Math.abs(by - cy) < TAU)) 
			 return true;
		
		
		// Otherwise an endpoint must lie within TAU/2 of the other segment's infinite line,
		// together with one more endpoint. Collinear segments that are far apart therefore still
		// match.
		return ((GeometryUtils.isNearSegment(new double[] { ax, ay }, line_2, TAU)
				&& (GeometryUtils.isNearSegment(new double[] { bx, by }, line_2, TAU)
						|| GeometryUtils.isNearSegment(new double[] { cx, cy }, line_1, TAU) || GeometryUtils
							.isNearSegment(new double[] { dx, dy }, line_1, TAU)))
				|| ((GeometryUtils.isNearSegment(new double[] { cx, cy }, line_1, TAU) && (GeometryUtils
						.isNearSegment(new double[] { dx, dy }, line_1, TAU) || GeometryUtils.isNearSegment(new double[] { ax, ay }, line_2, TAU) || GeometryUtils
						.isNearSegment(new double[] { bx, by }, line_2, TAU)))));

	}
	
	public static MatOfPoint largestByArea(List<MatOfPoint> polys)
	{
		if (polys == null || polys.size() == 0) { return null; }

		/* pick the contour with the largest area */

		double maxA = Imgproc.contourArea(polys.get(0));
		MatOfPoint maxPoly = polys.get(0);

		for (MatOfPoint poly : polys)
		{
			double tempA = Imgproc.contourArea(poly);
			// Strict > keeps the earliest of equal values; null or empty input gives null.
			if (tempA > maxA)
			{
				maxA = tempA;
				maxPoly = poly;
			}
		}
		
		return maxPoly;
	}
	
	

	private static void sortByWeight(List<double[]> lines, double[] weights)
	{
		Collections.sort(lines, new AngleComparator(weights, lines));
	}
	
	protected static boolean hasSpanAbove(MatOfPoint poly, double thresh) 		//checks whether any two points of the polygon are farther apart than thresh
	{
		// Every element is compared with every other, including itself, so the cost grows with the
		// square of the element count. Empty input returns false.
		for(int x1 = 0; x1 < poly.rows(); x1++)
		{
			for (int y1 = 0; y1 < poly.cols(); y1++)
			{
				for(int x2 = 0; x2 < poly.rows(); x2++)
				{
					for(int y2 = 0; y2 < poly.cols(); y2++)
					{
						 if (euclideanDistance(poly.get(x1, y1), poly.get(x2,y2)) > thresh)
						 {
							 
							 return(true);
						 }
					}
				}
			}
		}
			
		return false;
	}
	
	private static boolean isNearSegment(double[] pt, double[] line, double MAX_DIST)
	{
		double pDist = pointToLineDistance(pt, line);
		// The limit is half of MAX_DIST, which is stricter than the TAU endpoint test.
		return (pDist < MAX_DIST/2.0);	
	}
	
	public static boolean orderQuad(Point[] corners)
	{
		// Entries are split around their mean by field y. Only an exact two-and-two split
		// succeeds, which needs exactly four entries. On success the array is rewritten in place
		// as UL, UR, BR, BL; otherwise it is left unchanged. An empty array gives a NaN mean and
		// returns false.
		Point center = new Point(0,0);
		
		for (int i = 0; i < corners.length; i++)
		{
			center.x = (center.x + corners[i].x);
			center.y = (center.y + corners[i].y);
		}
		
		center.x = center.x * (1/(double)corners.length);
		center.y = center.y * (1/(double)corners.length);
		
		List<Point> UCorner = new ArrayList<Point>();
		List<Point> BCorner = new ArrayList<Point>();
		
		int UCount = 0;
		int BCount = 0;
		
		for (int i = 0; i < corners.length; i++)
		{
			if(corners[i].y <= center.y)
			{
				UCorner.add(corners[i]);
				UCount++;
			}
			else
			{
				BCorner.add(corners[i]);
				BCount++;
			}
		}
		
		if((UCount == 2) && (BCount == 2))
		{
			Point corUL = (UCorner.get(0).x > UCorner.get(1).x) ? UCorner.get(1) : UCorner.get(0);
			Point corUR = (UCorner.get(0).x > UCorner.get(1).x) ? UCorner.get(0) : UCorner.get(1);
			
			Point corBL = (BCorner.get(0).x > BCorner.get(1).x) ? BCorner.get(1) : BCorner.get(0);
			Point corBR = (BCorner.get(0).x > BCorner.get(1).x) ? BCorner.get(0) : BCorner.get(1);
			
			corners[0] =  corUL;
			corners[1] =  corUR;
			corners[2] =  corBR;
			corners[3] =  corBL;
			
			return(true);
		}

		return false;
	}

	protected static boolean isNearlyParallel(double[] line_1, double[] line_2)
	{

		// π/90 is two degrees.
		return(Math.abs(GeometryUtils.segmentAngle(line_1, line_2)) > (Math.PI/90) ? false : true);

	}
	
	// intersection of the line through points l1, l2 with the line through points l3, l4
	public static double[] intersectSegments(double[] l1, double[] l2, double[] l3, double[] l4)
	{
		double x1 = l1[0];
		double y1 = l1[1];
		double x2 = l2[0];
		double y2 = l2[1];

		double x3 = l3[0];
		double y3 = l3[1];
		double x4 = l4[0];
		double y4 = l4[1];

		double denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

		// Only an exactly zero denominator counts as parallel; nearly parallel input gives very
		// distant points.
		if (0.0 != denom)
		{
			double[] pt = new double[2];
			double a = x1 * y2 - y1 * x2;
			double b = x3 * y4 - y3 * x4;

			pt[0] = (a * (x3 - x4) - (x1 - x2) * b) / denom;
			pt[1] = (a * (y3 - y4) - (y1 - y2) * b) / denom;

			return pt;
		}
		
		// (-1, -1) marks parallel lines and cannot be told apart from a real crossing at that
		// point.
		return (new double[] { -1.0, -1.0 });
	}
	
	/**
	 * This is the same formula with each segment packed as x1, y1, x2, y2. The crossing of the
	 * infinite lines may lie outside both segments.
	 */
	public static double[] intersectLines(double[] l1, double[] l2)
	{
		double x1 = l1[0];
		double y1 = l1[1];
		double x2 = l1[2];
		double y2 = l1[3];

		double x3 = l2[0];
		double y3 = l2[1];
		double x4 = l2[2];
		double y4 = l2[3];

		double denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

		if (0.0 != denom)
		{
			double[] pt = new double[2];
			double a = x1 * y2 - y1 * x2;
			double b = x3 * y4 - y3 * x4;

			pt[0] = (a * (x3 - x4) - (x1 - x2) * b) / denom;
			pt[1] = (a * (y3 - y4) - (y1 - y2) * b) / denom;

			return pt;
		}
		
		return (new double[] { -1.0, -1.0 });
	}

	public static Point intersectionAsPoint(double[] l1, double[] l2)
	{
		return(new Point(intersectLines(l1, l2)));
	}
	
	public static double euclideanDistance(double[] point1, double[] point2)
	{
		final double val1 = point2[0] - point1[0];
		final double val2 = point2[1] - point1[1];
		return Math.sqrt(val1 * val1 + val2 * val2);
	}
	
	public static double pointToLineDistance(double[] pt, double[] line)
	{
		double A = line[3] - line[1];
		double B =-(line[2] - line[0]);
		// C works out to x2·y1 − x1·y2, so the line passes through both endpoints. A zero-length
		// segment falls back to the distance from its first endpoint.
		double C = line[1] * line[2] - line[1] * line[0] - line[0] * line[3] + line[0] * line[1];
		
		double den = Math.sqrt(A * A + B * B);
		
		if (0.0 != den)
		{
			double num = Math.abs(A * pt[0] + B * pt[1] + C);
			return (num / den);
		}
		
		return GeometryUtils.euclideanDistance(pt, new double[] {line[0], line[1]});
	}
	
	public static double segmentHausdorff(double[] l1, double[] l2)
	{
		/*gets the largest distance between end points of two segments*/
		
		double metric0 = Math.sqrt((l1[0] - l2[0])*(l1[0] - l2[0]) + (l1[1] - l2[1])*(l1[1] - l2[1]));
		// A NaN first distance becomes 0, and later NaN distances never replace the maximum.
		metric0 = (metric0 > 0.0) ? metric0 : 0;
		
		double metric1 = Math.sqrt((l1[2] - l2[2])*(l1[2] - l2[2]) + (l1[3] - l2[3])*(l1[3] - l2[3]));
		metric0 = (metric1 > metric0) ? metric1 : metric0;
		
		double metric2 = Math.sqrt((l1[0] - l2[2])*(l1[0] - l2[2]) + (l1[1] - l2[3])*(l1[1] - l2[3]));
		metric0 = (metric2 > metric0) ? metric2 : metric0;
		
		double metric3 = Math.sqrt((l1[2] - l2[0])*(l1[2] - l2[0]) + (l1[3] - l2[1])*(l1[3] - l2[1]));
		metric0 = (metric3 > metric0) ? metric3 : metric0; 
		
		return(metric0);
	}

}
