/*
 * Holds one measurement and its particle list, with a customized flag that each count setter
 * raises when it is given a value other than -1. Two inner classes move a measurement to and from
 * storage. MeasurementExporter renders a title line and one tab-separated row per particle.
 * MeasurementImporter overwrites the name, date and particles from an XmlElement. Both are
 * non-static, so they are created through an existing Measurement and work on its fields directly.
 */
package app.measure;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import storage.xml.tree.node.ElementReader;
import storage.xml.tree.node.XmlElement;

/**
 * A named, dated set of particles plus optional classification counts, where the int counts use -1
 * for unset.
 */
public class Measurement
{
    /**
     * Starts empty so that equals can call name.equals on a default-constructed instance; setName
     * can still store null, which hashCode guards against.
     */
    private String name = "";
    private Date date;
    
    private File file;
    
    /**
     * The two-argument constructor and setParticles keep the caller's list itself, so later
     * changes to that list show up here and in equals.
     */
    private List<Particle> particles = new LinkedList<Particle> ();
    private SheetFormat paperSize;
    
    private boolean valid = false;
    /**
     * Stays NONE unless the five-argument constructor or setStatus changes it.
     */
    private CalcStatus status = CalcStatus.NONE;
    
    private int numberOfTrash = -1;
    private int numberOfSeeds = -1;
    private int numberOfStuckTogether = -1;
    private int totalNumberOfStuckTogetherEst = -1;
    private int totalNumberOfSeedsEst = -1;
    
    /**
     * Once true, this never goes back to false, even if a count is later reset to -1.
     */
    private boolean customized = false;
    
    public Measurement (Date date, List<Particle> particles)
    {
        this.date = date;
        this.particles = particles;
    }
    
    public Measurement ()
    {
    }
    
    public Measurement (String name, Date date, File file, SheetFormat paperSize,
            CalcStatus status)
    {
        this.name = name;
        this.date = date;
        this.file = file;
        this.paperSize = paperSize;
        this.status = status;
    }
    
    public Date getDate ()
    {
        return date;
    }
    
    /**
     * Each of the five count setters has this shape, so customized tells whether any count was
     * ever set, not whether one is set now.
     */
    public void setNumberOfSeeds (int numberOfSeeds)
    {
        this.numberOfSeeds = numberOfSeeds;
        
        if (numberOfSeeds != -1)
            customized = true;
    }
    
    public void setStatus (CalcStatus status)
    {
        this.status = status;
    }
    
    public void setName (String name)
    {
        this.name = name;
    }
    
    public void setParticles (List<Particle> particles)
    {
        this.particles = particles;
    }
    
    public void setValid (boolean valid)
    {
        this.valid = valid;
    }
    
    public File getFile ()
    {
        return file;
    }
    
    public void setNumberOfStuckTogether (int numberOfStuckTogether)
    {
        this.numberOfStuckTogether = numberOfStuckTogether;
        
        if (numberOfStuckTogether != -1)
            customized = true;
    }
    
    public List<Particle> getParticles ()
    {
        return particles;
    }
    
    public void setNumberOfTrash (int numberOfTrash)
    {
        this.numberOfTrash = numberOfTrash;
        
        if (numberOfTrash != -1)
            customized = true;
    }
    
    public String getName ()
    {
        return name;
    }
    
    public void setTotalNumberOfSeedsEst (int totalNumberOfSeedsEst)
    {
        this.totalNumberOfSeedsEst = totalNumberOfSeedsEst;
        
        if (totalNumberOfSeedsEst != -1)
            customized = true;
    }
    
    public int getNumberOfSeeds ()
    {
        return numberOfSeeds;
    }
    
    public void setTotalNumberOfStuckTogetherEst (int totalNumberOfStuckTogetherEst)
    {
        this.totalNumberOfStuckTogetherEst = totalNumberOfStuckTogetherEst;
        
        if (totalNumberOfStuckTogetherEst != -1)
            customized = true;
    }
    
    /**
     * Compares name, date and particles only, ignoring file, paperSize, status, validity and the
     * classification counts. A null date on this object throws NullPointerException.
     */
    public boolean equals (Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        
        if (Measurement.class != obj.getClass ())
            return false;
        
        Measurement measurementObj = (Measurement) obj;
        
        if (!name.equals (measurementObj.name))
            return false;
        
        if (!date.equals (measurementObj.date))
            return false;
        
        if (!particles.equals (measurementObj.particles))
            return false;
        
        return true;
    }
    
    /**
     * From the name only, so measurements that equals matches hash alike.
     */
    public int hashCode ()
    {
        return name == null ? 0 : name.hashCode ();
    }
    
    public int getNumberOfStuckTogether ()
    {
        return numberOfStuckTogether;
    }
    
    public int getNumberOfTrash ()
    {
        return numberOfTrash;
    }
    
    public SheetFormat getPaperSize ()
    {
        return paperSize;
    }
    
    public CalcStatus getStatus ()
    {
        return status;
    }
    
    public int getTotalNumberOfSeedsEst ()
    {
        return totalNumberOfSeedsEst;
    }
    
    public int getTotalNumberOfStuckTogetherEst ()
    {
        return totalNumberOfStuckTogetherEst;
    }
    
    public boolean isCustomized ()
    {
        return customized;
    }
    
    public boolean isValid ()
    {
        return valid;
    }
    
    public enum CalcStatus
    {
        NONE,
        CALCULATED,
        DELAYED,
        FAILURE;
        
        /**
         * Matches only the exact upper-case constant names. Unlike valueOf, a null or any other
         * text, such as "none", returns null instead of throwing.
         */
        public static CalcStatus fromString (String val)
        {
            if (val == null)
                return null;
            
            if (val.equals ("NONE"))
                return NONE;
            if (val.equals ("CALCULATED"))
                return CALCULATED;
            if (val.equals ("DELAYED"))
                return DELAYED;
            if (val.equals ("FAILURE"))
                return FAILURE;
            
            return null;
        }
    }
    
    public class MeasurementExporter
    {
        /**
         * The title line formats date with Date.toString, or prints the text null when date is
         * unset. The column header is written only above the first particle's row, so an empty
         * particle list gives just the title line and the two trailing CRLF pairs.
         */
        public String export()
        {
            String res = "Measurement\t" + name + "\t" + date + "\r\n";
            
            boolean header = true;
            
            // Particle extends ShapeStats, so each particle supplies its own row through the
            // package-private ShapeStatsWriter.
            for (ShapeStats seed : particles)
            {
                res += seed.new ShapeStatsWriter ().formatRow (header);
                
                header = false;
            }
            
            return res + "\r\n\r\n";
        }
    }
    
    public class MeasurementImporter implements ElementReader
    {
        public MeasurementImporter ()
        {
        }
        
        public void read (XmlElement src)
        {
            // A fresh list replaces the old one, so a list a caller already got from getParticles
            // is left as it was and earlier particles are not kept.
            particles = new LinkedList<Particle> ();
            
            name = src.getAttribute ("name");
            // Expects a full English month name, the day, a four-digit year and a 24-hour time. On
            // a ParseException the stack trace is printed and date keeps its previous value.
            try { date  = (new SimpleDateFormat ("MMMM d, yyyy HH:mm:ss", Locale.ENGLISH))
                    .parse (src.getAttribute ("date")); } catch (ParseException e) { e.printStackTrace (); }
            
            for (XmlElement seedElem : src.getChildren ("seedData"))
            {
                // Each seedData child becomes a Particle with no contour. A malformed number makes
                // ShapeStatsReader throw, and by then name, date and the particles read so far
                // have already been replaced.
                Particle seed = new Particle ();
                
                seed.new ShapeStatsReader ().read (seedElem);
                
                particles.add (seed);
            }
        }
    }
}
