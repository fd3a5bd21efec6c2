/*
 * Computes per-channel gains from the light paper area of a picture, then multiplies pictures by
 * those gains so the paper comes out grey. Gains can be measured from a picture or read from the
 * three-number string that toString writes, so a calibration can be saved and applied later.
 * applyTo leaves the alpha channel as it is.
 */
package app.core.measure.detect.debug;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * White-balance calibration: the gain of each colour channel that makes the sheet's paper grey.
 */
public class DebugImage {
	
	/**
	 * Three multipliers in the picture's first three channel order, whichever layout the measured
	 * picture had.
	 */
	private final double[] gains;
	
	private DebugImage ( final double[] gains ) {
		
		this.gains = gains;
		
	}
	
	/**
	 * Measures the paper (the pixels lighter than Otsu's threshold) on a picture of the sheet.
	 *
	 * @param picture the picture, RGBA or BGR
	 * @param level   the grey level of the paper after correction, relative to its brightest channel
	 */
	public DebugImage ( final Mat picture, final double level ) {
		
		final Mat gray = new Mat();
		final Mat paper = new Mat();
		// A four-channel picture is read as RGBA, and any other as BGR.
		Imgproc.cvtColor( picture, gray, picture.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_BGR2GRAY );
		// The threshold argument 0 is ignored: Otsu picks the level that splits the grey picture
		// into two classes, and the lighter class becomes the 255 mask.
		Imgproc.threshold( gray, paper, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU );
		// The mask limits the per-channel average to the paper pixels.
		final double[] mean = Core.mean( picture, paper ).val;
		gray.release();
		paper.release();
		
		final double max = Math.max( mean[0], Math.max( mean[1], mean[2] ) );
		// Each channel is scaled so its paper mean becomes level times the brightest mean. Means
		// (150, 200, 245) with level 1 give gains about (1.63, 1.23, 1.0), so every channel
		// reaches 245. The floor of 1 keeps a zero mean from dividing by zero.
		gains = new double[] { level * max / Math.max( 1, mean[0] ), level * max / Math.max( 1, mean[1] ), level * max / Math.max( 1, mean[2] ) };
		
	}
	
	public static DebugImage fromString ( final String s ) {
		
		// Expects the toString layout: three numbers separated by single spaces.
		final String[] v = s.trim().split( " " );
		return new DebugImage( new double[] { Double.parseDouble( v[0] ), Double.parseDouble( v[1] ), Double.parseDouble( v[2] ) } );
		
	}
	
	/**
	 * Corrects the picture in place.
	 */
	public void applyTo ( final Mat picture ) {
		
		// The fourth factor 1 keeps alpha unchanged. On 8-bit pictures, products above 255
		// saturate.
		Core.multiply( picture, new Scalar( gains[0], gains[1], gains[2], 1 ), picture );
		
	}
	
	@Override
	public String toString() {
		
		return gains[0] + " " + gains[1] + " " + gains[2];
		
	}
	
}
