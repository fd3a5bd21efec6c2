/*
 * Gives the angle between two line segments, the distance from a point to a segment's line, and
 * the centroid of an OpenCV contour. The angle comes from the segments' direction components and
 * lengths. The distance uses the segment's end points. The centroid reads the contour's points
 * through the Mat cell accessor. The methods are static and share no state.
 */
package app.contour;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;

public class ContourGeometry
{
    /**
     * Returns radians in [0, π]. A zero-length segment divides by zero and yields NaN.
     */
    public static double angleBetween (LineSegment line0, LineSegment line1)
    {
        // The dot product of the two directions divided by the product of their lengths is the
        // cosine. For example, (1,0) and (0,1) give 0 / 1, so the result is π/2. Segments in the
        // same direction give 0, and segments in opposite directions give π.
        return Math.acos ( (line0.getDeltaX () * line1.getDeltaX ()
                + line0.getDeltaY () * line1.getDeltaY ()) / (line0.length () * line1.length ()));
    }
    
    /**
     * π radians maps to 180.
     */
    public static double angleBetweenDegrees (LineSegment line0, LineSegment line1)
    {
        return angleBetween (line0, line1) * 180.0 / Math.PI;
    }
    
    /**
     * This is the perpendicular distance to the infinite line through the segment, not clamped to
     * its ends. The line (0,0)-(2,0) and the point (1,3) give |-6| / 2 = 3. A zero-length segment
     * divides by zero.
     */
    public static double distanceFromLine (LineSegment line, double[] point)
    {
        // The numerator is the absolute cross product of the segment's direction with the point,
        // offset by the line's constant term, which is twice the area of the triangle formed by
        // the point and the two ends. Dividing by the segment's length leaves the triangle's
        // height.
        return Math.abs ( (line.getEndY () - line.getStartY ()) * point[0]
                - (line.getEndX () - line.getStartX ()) * point[1]
                + line.getEndX () * line.getStartY () - line.getEndY () * line.getStartX ())
                / Math.sqrt ( (line.getEndY () - line.getStartY ()) * (line.getEndY ()
                        - line.getStartY ()) + (line.getEndX () - line.getStartX ())
                                * (line.getEndX () - line.getStartX ()));
    }
    
    /**
     * Same formula with point.x and point.y in place of point[0] and point[1].
     */
    public static double distanceFromLine (LineSegment line, Point point)
    {
        return Math.abs ( (line.getEndY () - line.getStartY ()) * point.x
                - (line.getEndX () - line.getStartX ()) * point.y
                + line.getEndX () * line.getStartY () - line.getEndY () * line.getStartX ())
                / Math.sqrt ( (line.getEndY () - line.getStartY ()) * (line.getEndY ()
                        - line.getStartY ()) + (line.getEndX () - line.getStartX ())
                                * (line.getEndX () - line.getStartX ()));
    }
    
    /**
     * Every stored point weighs the same, so this is the mean of the points and not the area
     * centroid. For example, (0,0), (2,0) and (2,2) give (4/3, 2/3).
     */
    public static double[] centroid (MatOfPoint contour)
    {
        double[] sum = new double[] {0, 0};
        int count = 0;
        
        for (int i = 0; i < contour.rows (); ++i)
            for (int j = 0; j < contour.cols (); ++j)
            {
                // Each cell holds one point, with x in slot 0 and y in slot 1.
                double[] val = contour.get (i, j);
                sum[0] += val[0];
                sum[1] += val[1];
                ++count;
            }
        // With no cells, count stays 0 and both coordinates become NaN.
        sum[0] /= count;
        sum[1] /= count;
        
        return sum;
    }
}
