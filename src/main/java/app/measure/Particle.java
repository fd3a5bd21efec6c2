/*
 * Adds an optional OpenCV contour to ShapeStats; only the contour constructor sets it, so
 * getContour otherwise returns null, and the inherited equals ignores it.
 */
package app.measure;

import org.opencv.core.MatOfPoint;

public class Particle extends ShapeStats
{
    private MatOfPoint contour = null;

    public Particle ()
    {
    }

    public Particle (double length, double width, double radius)
    {
        super (length, width, radius);
    }

    public Particle (MatOfPoint contour, double length, double width)
    {
        super (length, width);
        this.contour = contour;
    }

    public MatOfPoint getContour ()
    {
        return contour;
    }
}
