/*
 * Represents a directed 2D segment by its start, its end and its end-minus-start deltas, all set
 * once in a constructor and never changed by the class's methods. reversed and offset return new
 * segments built from the start and the deltas, and length is the Euclidean norm of the deltas.
 */
package app.contour;

import org.opencv.core.Point;

public class LineSegment
{
    /**
     * End minus start; reversed, offset and length are computed from these rather than from the
     * end coordinates.
     */
    private Double deltaX, deltaY;
    private Double startX, startY, endX, endY;
    /**
     * Both constructors set this to true; the start and end getters throw a RuntimeException
     * whenever it is false.
     */
    boolean assigned = false;
    
    public LineSegment (double startX, double startY, double endX, double endY)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        
        this.deltaX = endX - startX;
        this.deltaY = endY - startY;
        
        assigned = true;
    }
    
    public LineSegment (Point start, Point end)
    {
        this.startX = start.x;
        this.startY = start.y;
        this.endX = end.x;
        this.endY = end.y;
        
        this.deltaX = endX - startX;
        this.deltaY = endY - startY;
        
        assigned = true;
    }
    
    /**
     * Keeps the start and points the other way rather than swapping the ends: (0,0)->(3,4) becomes
     * (0,0)->(-3,-4).
     */
    public LineSegment reversed ()
    {
        return new LineSegment (startX, startY, startX - deltaX, startY - deltaY);
    }
    
    /**
     * Moves the segment so it starts at the given point, keeping the same deltas: (1,1)->(4,5)
     * moved to (10,0) gives (10,0)->(13,4).
     */
    public LineSegment offset (double startX, double startY)
    {
        return new LineSegment (startX, startY,
                startX + deltaX,
                startY + deltaY);
    }
    
    public Double length ()
    {
        return Math.sqrt (deltaX * deltaX + deltaY * deltaY);
    }
    
    public Point toStartPoint ()
    {
        return new Point (startX, startY);
    }
    
    public Double getDeltaX ()
    {
        return deltaX;
    }
    
    public Double getStartX ()
    {
        if (!assigned)
            throw new RuntimeException ("Coordinate not assigned");
        
        return startX;
    }
    
    public Double getEndX ()
    {
        if (!assigned)
            throw new RuntimeException ("Coordinate not assigned");
        
        return endX;
    }
    
    public Double getDeltaY ()
    {
        return deltaY;
    }
    
    public Double getStartY ()
    {
        if (!assigned)
            throw new RuntimeException ("Coordinate not assigned");
        
        return startY;
    }
    
    public Double getEndY ()
    {
        if (!assigned)
            throw new RuntimeException ("Coordinate not assigned");
        
        return endY;
    }
    
}
