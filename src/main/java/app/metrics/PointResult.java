/*
 * Pairs a point with a distance; only the distance has a getter. ShapeMetrics returns it for its
 * circle fits.
 */
package app.metrics;

import org.opencv.core.Point;

public class PointResult
{
    private Point point;
    private double distance;
    
    public PointResult (Point point, double distance)
    {
        this.point = point;
        this.distance = distance;
    }
    
    public double getDistance ()
    {
        return distance;
    }
}
