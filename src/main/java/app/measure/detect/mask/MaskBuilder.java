/*
 * Turns a colour picture into a one-channel 0/255 mask in three steps: grey, Gaussian blur, then
 * Otsu thresholding. The seeds flag chooses the path. The seeds path inverts the threshold so dark
 * objects become white, then removes specks. The border path thresholds the paper to white and
 * traces its edges with Canny. The size field only sets the blur kernel.
 */
package app.measure.detect.mask;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Binary (CV_8UC1) masks of a colour picture: the sheet's borders as thin lines, or the seeds
 * on the flattened sheet as white blobs on black.
 */
public class MaskBuilder {
	
	private final boolean seeds;
	private final int size;
	
	/**
	 * @param seeds true for the seeds mask, false for the sheet borders
	 * @param size  the scale of the smoothing, grows with the picture
	 */
	public MaskBuilder ( final boolean seeds, final int size ) {
		
		this.seeds = seeds;
		// Clamped to at least 1.
		this.size = Math.max( 1, size );
		
	}
	
	public Mat process ( final Mat image ) {
		
		final Mat gray = new Mat();
		Imgproc.cvtColor( image, gray, image.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_BGR2GRAY );
		
		// odd kernel, about a third of the scale
		final int k = ( size / 6 ) * 2 + 1;
		Imgproc.GaussianBlur( gray, gray, new Size( k, k ), 0 );
		
		final Mat mask = new Mat();
		if ( seeds ) {
			
			// seeds are darker than the paper
			Imgproc.threshold( gray, mask, 0, 255, Imgproc.THRESH_BINARY_INV | Imgproc.THRESH_OTSU );
			// Opening with a 3×3 ellipse erases white specks narrower than the kernel and keeps
			// larger blobs.
			Imgproc.morphologyEx( mask, mask, Imgproc.MORPH_OPEN, Imgproc.getStructuringElement( Imgproc.MORPH_ELLIPSE, new Size( 3, 3 ) ) );
			
		} else {
			
			// the paper is lighter than the background: its outline
			Imgproc.threshold( gray, gray, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU );
			// On a 0/255 picture, every edge jumps by 255, which is well above both hysteresis
			// levels. Canny therefore marks exactly the outline of the white regions.
			Imgproc.Canny( gray, mask, 50, 150 );
			
		}
		gray.release();
		
		// The caller owns the returned Mat and must release it.
		return mask;
		
	}
	
}
