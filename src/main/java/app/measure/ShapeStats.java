/*
 * Holds one shape's measurements: length, width, area, shape ratios, the axis intersection and the
 * mass center, mostly set field by field through setters. Two inner classes tie these fields to
 * storage. ShapeStatsWriter renders them as one tab-separated row with an optional header.
 * ShapeStatsReader fills them from an XML element's attributes and two child elements. Both are
 * created as instance.new and act on the enclosing object's fields; radius and objType are used by
 * neither of them, nor by equals.
 */
package app.measure;

import storage.xml.tree.node.ElementReader;
import storage.xml.tree.node.XmlElement;

public class ShapeStats
{
    private double length;
    private double width;
    /**
     * Set only by the three-argument constructor and has no setter; the other constructors leave
     * it at 0.0.
     */
    private double radius;

    private double area;
    private int objType;

    /**
     * Starts as a two-element array, and setAxisIntersection stores the caller's array. equals,
     * formatRow and the reader all use indices 0 and 1, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private double[] axisIntersection = new double[2];

    /**
     * Follows the same storage and length rules as axisIntersection.
     */
    private double[] massCenter = new double[2];
    /**
     * Exposed through getDistance and setDistance, and read from the dfmctwlip attribute.
     */
    private double distanceToAxes;

    private double circularityIndex;
    private double roundness;
    private double solidity;
    private double rugosity;
    private double inscribedRatio;
    private double equivalentRatio;

    public ShapeStats()
    {
    }

    public ShapeStats(double length, double width, double radius)
    {
        this.length = length;
        this.width = width;
        this.radius = radius;
    }

    /**
     * Leaves radius at 0.0, along with every other unset field.
     */
    public ShapeStats(double length, double width)
    {
        this.length = length;
        this.width = width;
    }

    public double getArea()
    {
        return area;
    }

    public void setArea(double area)
    {
        this.area = area;
    }


    public void setObjType(int objType)
    {
        this.objType = objType;
    }

    public void setAxisIntersection(double[] axisIntersection)
    {
        this.axisIntersection = axisIntersection;
    }

    public double getCircularityIndex()
    {
        return circularityIndex;
    }

    public void setCircularityIndex(double circularityIndex)
    {
        this.circularityIndex = circularityIndex;
    }

    public void setMassCenter(double[] massCenter)
    {
        this.massCenter = massCenter;
    }

    public double getDistance()
    {
        return distanceToAxes;
    }

    public void setDistance(double distance)
    {
        this.distanceToAxes = distance;
    }

    public double getRadius()
    {
        return radius;
    }

    public void setEquivalentRatio(double equivalentRatio)
    {
        this.equivalentRatio = equivalentRatio;
    }

    public double getLength()
    {
        return length;
    }

    public void setInscribedRatio(double inscribedRatio)
    {
        this.inscribedRatio = inscribedRatio;
    }

    public double[] getAxisIntersection()
    {
        return axisIntersection;
    }

    public void setRoundness(double roundness)
    {
        this.roundness = roundness;
    }

    public double[] getMassCenter()
    {
        return massCenter;
    }

    public void setRugosity(double rugosity)
    {
        this.rugosity = rugosity;
    }

    public double getEquivalentRatio()
    {
        return equivalentRatio;
    }

    public void setSolidity(double solidity)
    {
        this.solidity = solidity;
    }

    public double getInscribedRatio()
    {
        return inscribedRatio;
    }

    public int getObjType()
    {
        return objType;
    }

    public double getRoundness()
    {
        return roundness;
    }

    public double getRugosity()
    {
        return rugosity;
    }

    public double getSolidity()
    {
        return solidity;
    }

    public double getWidth()
    {
        return width;
    }

    /**
     * Compares every field except radius and objType. It uses == on doubles, so a NaN field makes an
     * instance unequal even to a copy, while 0.0 and -0.0 compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Uses getClass rather than instanceof, so a ShapeStats never equals a Particle with the
        // same values.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        ShapeStats other = (ShapeStats) obj;

        if (length != other.length)
        {
            return false;
        }
        if (width != other.width)
        {
            return false;
        }
        if (area != other.area)
        {
            return false;
        }
        if (circularityIndex != other.circularityIndex)
        {
            return false;
        }
        if (roundness != other.roundness)
        {
            return false;
        }
        if (rugosity != other.rugosity)
        {
            return false;
        }
        if (solidity != other.solidity)
        {
            return false;
        }
        if (inscribedRatio != other.inscribedRatio)
        {
            return false;
        }
        if (equivalentRatio != other.equivalentRatio)
        {
            return false;
        }
        // The arrays are compared by their first two elements only, so two distinct arrays with
        // equal x and y values match.
        if (axisIntersection[0] == other.axisIntersection[0] && axisIntersection[1] == other.axisIntersection[1])
        {
            if (massCenter[0] == other.massCenter[0] && massCenter[1] == other.massCenter[1])
            {
                return distanceToAxes == other.distanceToAxes;
            }
        }
        return false;
    }

    class ShapeStatsWriter
    {
        /**
         * The column order here must match the value order in formatRow. There are 14 columns, and
         * radius and objType are not written.
         */
        private String header = "Length\tWidth\tArea\tCircularity Index\tRoundness\tSolidity\tRugosity\t" +
                "Maximum inscribed circle to minimum circumscribed circle ratio\t" +
                "Maximum inscribed circle to equivalent area circle ratio\t" +
                "Main axises intersection point X\tMain axises intersection point Y\t" +
                "Mass center X\tMass center Y\t" +
                "Distance from mass center point to main axises intersection point\n";

        public String formatRow(boolean withHeader)
        {
            // String concatenation formats each double with Double.toString, so 12.5 prints as
            // 12.5 and ten million prints as 1.0E7.
            String res = length + "\t" +
                    width + "\t" +
                    area + "\t" +
                    circularityIndex + "\t" +
                    roundness + "\t" +
                    solidity + "\t" +
                    rugosity + "\t" +
                    inscribedRatio + "\t" +
                    equivalentRatio + "\t" +
                    axisIntersection[0] + "\t" +
                    axisIntersection[1] + "\t" +
                    massCenter[0] + "\t" +
                    massCenter[1] + "\t" +
                    distanceToAxes + "\r\n";
            if (withHeader)
            {
                // Puts the header in front of the row, which gives two lines when withHeader is
                // true.
                res = header.concat(res);
            }
            return res;
        }

    }

    /**
     * Fills the enclosing instance from an element's attributes; radius and objType are not read.
     */
    class ShapeStatsReader implements ElementReader
    {
        /**
         * Double.parseDouble throws NumberFormatException on bad text and NullPointerException on
         * a null attribute; fields parsed before the failure keep their new values.
         */
        public void read(XmlElement element)
        {
            length = Double.parseDouble(element.getAttribute("length"));
            width = Double.parseDouble(element.getAttribute("width"));
            area = Double.parseDouble(element.getAttribute("area"));

            distanceToAxes = Double.parseDouble(element.getAttribute("dfmctwlip"));

            circularityIndex = Double.parseDouble(element.getAttribute("circularityIndex"));
            roundness = Double.parseDouble(element.getAttribute("roundness"));
            solidity = Double.parseDouble(element.getAttribute("solidity"));
            rugosity = Double.parseDouble(element.getAttribute("rugosity"));
            inscribedRatio = Double.parseDouble(element.getAttribute("mimccdr"));
            equivalentRatio = Double.parseDouble(element.getAttribute("micteacr"));

            XmlElement axisPointElement = element.getChild("lengthWidthIntersectPoint");

            // Writes into the current arrays instead of replacing them, so an array handed earlier
            // to setAxisIntersection or setMassCenter is changed in place.
            axisIntersection[0] = Double.parseDouble(axisPointElement.getAttribute("x"));
            axisIntersection[1] = Double.parseDouble(axisPointElement.getAttribute("y"));

            XmlElement massCenterElement = element.getChild("massCenter");

            massCenter[0] = Double.parseDouble(massCenterElement.getAttribute("x"));
            massCenter[1] = Double.parseDouble(massCenterElement.getAttribute("y"));
        }
    }
}
