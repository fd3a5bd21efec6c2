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
        double dx = Math.abs (p0.a - p1.a);
        double dy = Math.abs (p0.b - p1.b);
        
        return Math.sqrt (dx * dx + dy * dy);
    }
    
    public static double distance (Point p0, double[] p1)
    {
        double dx = Math.abs (p0.a - p1[0]);
        double dy = Math.abs (p0.b - p1[1]);
        
        return Math.sqrt (dx * dx + dy * dy);
    }
    
    /**
     * With area = πr² and perimeter = 2πr, this gives exactly 1. A zero perimeter divides by zero.
     */
    public static double computeCircularity (MatOfPoint contour)
    {
        double area = Imgproc.a ((Mat) contour);
        double perimeter = Imgproc.a (new MatOfPoint2f (contour.m ()), true);
        
        return 4 * Math.PI * area / (perimeter * perimeter);
    }
    
    /**
     * diameter is the larger of size.a and size.b. For a circle of diameter d, an area of πd²/4
     * gives 1.
     */
    public static double computeRoundness (MatOfPoint contour)
    {
        MatOfPoint2f points = new MatOfPoint2f ();
        contour.a (points, CvType.v);
        Size size = Imgproc.a (points).b;
        double diameter = Math.max (size.b, size.a);
        double area = Imgproc.a ((Mat) contour);
        
        return 4 * area / (Math.PI * diameter * diameter);
    }
    
    /**
     * Divides perimeter by the summed distance between consecutive hull points. A unit square
     * given by its four corners gives 4 / 4 = 1.
     */
    public static double computeRugosity (MatOfPoint contour)
    {
        double perimeter = Imgproc.a (new MatOfPoint2f (contour.m ()), true);
        
        MatOfInt hull = new MatOfInt ();
        Imgproc.a (contour, hull);
        
        int[] hullIndices = hull.m ();
        
        double convhullPerimeter = .0;
        Point[] contourPoints = contour.m ();
        
        for (int i = 0; i < hullIndices.length - 1; ++i)
            convhullPerimeter += distance (contourPoints[hullIndices[i]],
                    contourPoints[hullIndices[i + 1]]);
        
        // Closes the hull loop from the last hull point back to the first. An empty hull throws
        // here.
        convhullPerimeter += distance (contourPoints[hullIndices[hullIndices.length - 1]],
                contourPoints[hullIndices[0]]);
        
        return perimeter / convhullPerimeter;
    }
    
    /**
     * hullArea comes from approx, which is built from the hull points in hullIndices order. A zero
     * hullArea divides by zero.
     */
    public static double computeCompactness (MatOfPoint contour)
    {
        double area = Imgproc.a ((Mat) contour);
        
        Point[] contourPoints = contour.m ();
        
        MatOfInt hull = new MatOfInt ();
        Imgproc.a (contour, hull);
        
        int[] hullIndices = hull.m ();
        Point[] hullContourPoints = new Point[hullIndices.length];
        
        for (int i = 0; i < hullIndices.length; ++i)
            hullContourPoints[i] = contourPoints[hullIndices[i]];
        
        MatOfPoint2f hullContour = new MatOfPoint2f (hullContourPoints);
        MatOfPoint2f approx = new MatOfPoint2f ();
        Imgproc.a (hullContour, approx, 0.001, true);
        double hullArea = Imgproc.a ((Mat) approx);
        
        return area / hullArea;
    }
    
    /**
     * center comes from dist, and the returned distance runs from center to the contour cell
     * picked by nearestPoint.
     */
    public static PointResult measureCenter (MatOfPoint contour, Mat closestPointsMap)
    {
        Mat dist = new Mat ();
        Imgproc.a (closestPointsMap, dist, 2, 0);
        
        Point center = Core.a (dist).d;
        
        Point closestPoint = nearestPoint (contour, center);
        
        double distance = distance (closestPoint, center);
        
        return new PointResult (center, distance);
    }
    
    
    /**
     * The float radius is widened to double in the result.
     */
    public static PointResult findEnclosingCircle (MatOfPoint contour)
    {
        Point center = new Point ();
        float[] radius = new float[1];
        MatOfPoint2f src = new MatOfPoint2f ();
        contour.a (src, CvType.v);
        
        Imgproc.a (src, center, radius);
        return new PointResult (center, radius[0]);
    }
    
    /**
     * Scans every cell starting with cell (0,0) as the candidate. The strict < keeps the first of
     * several equally near cells.
     */
    public static Point nearestPoint (MatOfPoint contour, Point center)
    {
        double[] closestPoint = contour.b (0, 0);
        double dist = distance (center, closestPoint);
        
        for (int r = 0; r < contour.h (); ++r)
        {
            for (int c = 0; c < contour.a (); ++c)
            {
                double[] testPoint = contour.b (r, c);
                double testDist = distance (center, testPoint);
                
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
        Rect r = Imgproc.a (contour);
        
        Mat mask = Mat.b (r.d, r.c, CvType.a);
        List<MatOfPoint> contours = new ArrayList<MatOfPoint> ();
        contours.add (contour);
        
        Imgproc.a (mask, contours, -1, new Scalar (255), -1);
        
        // The result is computed from mask, so this must run before mask.g() below.
        PointResult result = measureCenter (contour, mask);
        
        mask.g ();
        
        return result;
    }
}
