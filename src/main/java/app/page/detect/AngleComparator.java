package app.page.detect;

import java.util.Comparator;
import java.util.List;

/**
 * Orders arrays by descending x value at their index in l. Every compared array must be in l.
 */
final class AngleComparator implements Comparator<double[]> {
	
	final double[] x;
	final List<double[]> l;
	
	AngleComparator( final double[] x, final List<double[]> l ) {
		
		this.x = x;
		this.l = l;
		
	}
	
	@Override
	public int compare (final double[] o1, final double[] o2) {
		
		final double x1 = this.x[ l.indexOf(o1) ];
		final double x2 = this.x[ l.indexOf(o2) ];
		
		if ( x1 < x2 ) return 1;
		if ( x1 > x2 ) return -1;
		
		return 0;
		
	}
	
}
