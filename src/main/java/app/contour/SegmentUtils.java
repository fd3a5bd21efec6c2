/*
 * Turns an OpenCV contour into a closed chain of line segments, then finds the vertices where the
 * chain turns sharply against its overall winding. buildSegments samples every steps-th contour
 * point, links the samples and closes back to the first point. extractCorners expects such a
 * chain, where each segment starts at the previous one's end. It returns each selected vertex
 * paired with a direction segment built from its two neighbouring segments.
 */
package app.contour;

import java.util.LinkedList;
import java.util.List;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;

import app.util.Pair;

public class SegmentUtils
{
    /**
     * The first contour element counts toward steps. With steps 3 and seven points, the samples
     * are points 0, 2 and 5, giving segments 0->2, 2->5 and the closing 5->0; point 6 is dropped.
     * A steps value of 1 or less links every point.
     */
    public static List<LineSegment> buildSegments (MatOfPoint contour, int steps)
    {
        List<LineSegment> segs = new LinkedList<LineSegment>();
        
        double[] l = contour.get (0, 0);
        int stepped = 0;
        
        // Width is the column count and height is the row count, and get takes (row, col), so for
        // the usual N-by-1 contour this walks the N points in order.
        for (int r = 0; r < contour.size ().width; ++r)
        {
            for (int c = 0; c < contour.size ().height; ++c)
            {
                ++stepped;
                
                if (r == 0 && c == 0) continue;
                if (stepped < steps) continue;
                
                double[] curr = contour.get (c, r);
                
                segs.add (new LineSegment (l[0], l[1], curr[0], curr[1]));
                l = curr;
                
                stepped = 0;
            }
        }
        // Closes the chain from the last sample back to the first point; a one-point contour
        // yields only this zero-length segment.
        double[] curr = contour.get (0, 0);
        
        segs.add (new LineSegment (l[0], l[1], curr[0], curr[1]));
        
        return segs;
    }
    
    /**
     * An empty list throws IndexOutOfBoundsException at the first get. Each segment is paired with
     * its predecessor, with the first wrapping round to the last, and crossSum adds up the cross
     * products of these pairs.
     */
    public static List<Pair<Point, LineSegment>> extractCorners (List<LineSegment> segs)
    {
        List<Pair<Double, Double>> crossDotList = new LinkedList<Pair<Double, Double>>();
        
        LineSegment prev = segs.get (segs.size () - 1);
        double crossSum = 0.0;
        
        for (int i = 0; i < segs.size (); ++i)
        {
            LineSegment curr = segs.get (i);
            
            Double cross = prev.getDeltaX () * curr.getDeltaY ()
                    - prev.getDeltaY () * curr.getDeltaX ();
            // The second value is whatever ContourGeometry.angleBetween returns for the pair; it
            // is only tested against 0.7 below.
            crossDotList.add (
                    new Pair<Double, Double> (cross, ContourGeometry.angleBetween (prev, curr)));
            
            crossSum += cross;
            
            prev = curr;
        }
        
        List<Pair<Point, LineSegment>> result = new LinkedList<Pair<Point, LineSegment>>();
        
        for (int i = 0; i < crossDotList.size (); ++i)
        {
            Pair<Double, Double> pair = crossDotList.get (i);
            
            double cross = pair.getFirst ();
            double dot = pair.getSecond ();
            
            // The sign of the summed cross products gives the winding direction of the contour
            if (crossSum > 0)
            {
                // A vertex counts when its cross product has the opposite sign to crossSum and its
                // angle value exceeds 0.7.
                if (cross < 0 && dot > 0.7)
                {
                    LineSegment calcPrev = segs.get (i > 0 ? i - 1 : segs.size () - 1);
                    LineSegment calcCurr = (i < segs.size () ? segs.get (i) : segs.get (0))
                            .reversed ();
                    
                    // Shifting prev to start at its own end extends it past the vertex. Example:
                    // prev (0,0)->(2,0) and curr (2,0)->(2,2) give calcPrev (2,0)->(4,0) and
                    // calcCurr (2,0)->(2,-2), so the joint runs from (2,0) to the midpoint (3,-1).
                    calcPrev = calcPrev.offset (calcPrev.getEndX (), calcPrev.getEndY ());
                    
                    LineSegment joint = new LineSegment (calcCurr.getStartX (),
                            calcCurr.getStartY (), (calcCurr.getEndX () + calcPrev.getEndX ()) / 2,
                            (calcCurr.getEndY () + calcPrev.getEndY ()) / 2);
                    
                    result.add (new Pair<Point, LineSegment> (
                            new Point (segs.get (i).getStartX (), segs.get (i).getStartY ()),
                            joint));
                }
            }
            else
            {
                // A crossSum of exactly zero also lands here, so such chains are handled like
                // negative winding.
                if (cross > 0 && dot > 0.7)
                {
                    LineSegment calcPrev = segs.get (i > 0 ? i - 1 : segs.size () - 1);
                    LineSegment calcCurr = (i < segs.size () ? segs.get (i) : segs.get (0))
                            .reversed ();
                    
                    calcPrev = calcPrev.offset (calcPrev.getEndX (), calcPrev.getEndY ());
                    
                    LineSegment joint = new LineSegment (calcCurr.getStartX (),
                            calcCurr.getStartY (), (calcCurr.getEndX () + calcPrev.getEndX ()) / 2,
                            (calcCurr.getEndY () + calcPrev.getEndY ()) / 2);
                    
                    result.add (new Pair<Point, LineSegment> (
                            new Point (segs.get (i).getStartX (), segs.get (i).getStartY ()),
                            joint));
                }
            }
        }
        
        return result;
    }
}
