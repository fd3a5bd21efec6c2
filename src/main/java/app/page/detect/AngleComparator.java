package app.page.detect;

import java.util.Comparator;
import java.util.List;

/**
 * Orders arrays by descending weight at their index in list. Every compared array must be in list.
 */
final class AngleComparator implements Comparator<double[]> {
	
	final double[] weights;
	final List<double[]> list;
	
	AngleComparator( final double[] weights, final List<double[]> list ) {
		
		this.weights = weights;
		this.list = list;
		
	}
	
	@Override
	public int compare (final double[] o1, final double[] o2) {
		
		final double x1 = weights[ list.indexOf(o1) ];
		final double x2 = weights[ list.indexOf(o2) ];
		
		if ( x1 < x2 ) return 1;
		if ( x1 > x2 ) return -1;
		
		return 0;
		
	}
	
}
