/*
 * Computes shape descriptors of an OpenCV contour: circularity and roundness from its area,
 * rugosity and solidity against its convex hull, and its smallest enclosing and largest inscribed
 * circles. For the inscribed circle, findInscribedCenter fills the contour into a mask the size of
 * its bounding box. measureCenter then takes the peak of the distance transform, shifts it back to
 * image coordinates and measures to the nearest contour point found by nearestPoint.
 */
package app.metrics;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ShapeMetrics
{
    public static double distance (Point p0, Point p1)
    {
        double dx = Math.abs (p0.x - p1.x);
        double dy = Math.abs (p0.y - p1.y);
        
        return Math.sqrt (dx * dx + dy * dy);
    }
    
    public static double distance (Point p0, double[] p1)
    {
        double dx = Math.abs (p0.x - p1[0]);
        double dy = Math.abs (p0.y - p1[1]);
        
        return Math.sqrt (dx * dx + dy * dy);
    }
    
    /**
     * 4πA/P² is 1 for a circle and π/4, about 0.785, for a square; a contour with zero perimeter
     * gives 0/0, which is NaN.
     */
    public static double computeCircularity (MatOfPoint contour)
    {
        double area = Imgproc.contourArea (contour);
        double perimeter = Imgproc.arcLength (new MatOfPoint2f (contour.toArray ()), true);
        
        return 4 * Math.PI * area / (perimeter * perimeter);
    }
    
    /**
     * diameter is the larger of size.width and size.height. For a circle of diameter d, an area of πd²/4
     * gives 1.
     */
    public static double computeRoundness (MatOfPoint contour)
    {
        MatOfPoint2f points = new MatOfPoint2f ();
        contour.convertTo (points, CvType.CV_32FC2);
        Size size = Imgproc.minAreaRect (points).size;
        double diameter = Math.max (size.height, size.width);
        double area = Imgproc.contourArea (contour);
        
        // For a square of side s, the rectangle is s by s and the area is s², giving 4/π, about
        // 1.27, so results above 1 are possible.
        return 4 * area / (Math.PI * diameter * diameter);
    }
    
    /**
     * Ratio of the contour perimeter to the closed perimeter of its convex hull: 1 for a convex
     * contour, and larger as the outline gets more indented.
     */
    public static double computeRugosity (MatOfPoint contour)
    {
        double perimeter = Imgproc.arcLength (new MatOfPoint2f (contour.toArray ()), true);
        
        MatOfInt hull = new MatOfInt ();
        Imgproc.convexHull (contour, hull);
        
        int[] hullIndices = hull.toArray ();
        
        double convhullPerimeter = .0;
        Point[] contourPoints = contour.toArray ();
        
        for (int i = 0; i < hullIndices.length - 1; ++i)
            convhullPerimeter += distance (contourPoints[hullIndices[i]],
                    contourPoints[hullIndices[i + 1]]);
        
        convhullPerimeter += distance (contourPoints[hullIndices[hullIndices.length - 1]],
                contourPoints[hullIndices[0]]);
        
        return perimeter / convhullPerimeter;
    }
    
    /**
     * Contour area over hull area, which is 1 for a convex contour and lower as concavities grow;
     * the hull is simplified with a 0.001 tolerance before its area is taken.
     */
    public static double computeSolidity (MatOfPoint contour)
    {
        double area = Imgproc.contourArea (contour);
        
        Point[] contourPoints = contour.toArray ();
        
        MatOfInt hull = new MatOfInt ();
        Imgproc.convexHull (contour, hull);
        
        int[] hullIndices = hull.toArray ();
        Point[] hullContourPoints = new Point[hullIndices.length];
        
        for (int i = 0; i < hullIndices.length; ++i)
            hullContourPoints[i] = contourPoints[hullIndices[i]];
        
        MatOfPoint2f hullContour = new MatOfPoint2f (hullContourPoints);
        MatOfPoint2f approx = new MatOfPoint2f ();
        Imgproc.approxPolyDP (hullContour, approx, 0.001, true);
        double hullArea = Imgproc.contourArea (approx);
        
        return area / hullArea;
    }
    
    public static PointResult measureCenter (MatOfPoint contour, Mat closestPointsMap, Point offset)
    {
        Mat dist = new Mat ();
        // Each nonzero mask pixel gets its L2 distance to the nearest zero pixel, so the maximum
        // sits at the center of the largest inscribed circle, to pixel precision.
        Imgproc.distanceTransform (closestPointsMap, dist, Imgproc.DIST_L2, Imgproc.DIST_MASK_PRECISE);
        
        Point center = Core.minMaxLoc (dist).maxLoc;
        center = new Point (center.x + offset.x, center.y + offset.y);
        
        // The returned distance is measured to the closest contour vertex, not to the edges
        // between vertices.
        Point closestPoint = nearestPoint (contour, center);
        
        double distance = distance (closestPoint, center);
        
        return new PointResult (center, distance);
    }
    
    
    public static PointResult findEnclosingCircle (MatOfPoint contour)
    {
        Point center = new Point ();
        float[] radius = new float[1];
        MatOfPoint2f src = new MatOfPoint2f ();
        // minEnclosingCircle works on float points, so the integer contour is converted first; the
        // center is filled in place and the float radius is widened to double.
        contour.convertTo (src, CvType.CV_32FC2);
        
        Imgproc.minEnclosingCircle (src, center, radius);
        return new PointResult (center, radius[0]);
    }
    
    public static Point nearestPoint (MatOfPoint contour, Point center)
    {
        double[] closestPoint = contour.get (0, 0);
        double dist = distance (center, closestPoint);
        
        for (int r = 0; r < contour.rows (); ++r)
        {
            for (int c = 0; c < contour.cols (); ++c)
            {
                double[] testPoint = contour.get (r, c);
                double testDist = distance (center, testPoint);
                
                // Strict less-than keeps the earliest point when several are equally close.
                if (testDist < dist)
                {
                    closestPoint = testPoint;
                    dist = testDist;
                }
            }
        }
        
        return new Point (closestPoint[0], closestPoint[1]);
    }
    
    public static PointResult findInscribedCenter (MatOfPoint contour)
    {
        Rect r = Imgproc.boundingRect (contour);
        
        Mat mask = Mat.zeros (r.height, r.width, CvType.CV_8UC1);
        List<MatOfPoint> contours = new ArrayList<MatOfPoint> ();
        contours.add (contour);
        
        // Thickness -1 fills the interior, and the (-r.x, -r.y) offset moves the contour into mask
        // coordinates. Example: a bounding box at (100,50) sized 40 by 30 gives a mask of 30 rows
        // and 40 columns, the point (100,50) lands at (0,0), and measureCenter adds r.tl() back.
        Imgproc.drawContours (mask, contours, -1, new Scalar (255), -1, Imgproc.LINE_8, new Mat (), Integer.MAX_VALUE, new Point (-r.x, -r.y));
        
        // The result is computed from mask, so this must run before mask.release() below.
        PointResult result = measureCenter (contour, mask, r.tl ());
        
        mask.release ();
        
        return result;
    }
}
