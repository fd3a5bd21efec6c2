/*
 * Orders shapes by area from largest to smallest, so a sort with it puts the biggest areas first.
 */
package app.page.detect;

import java.util.Comparator;

import app.measure.ShapeStats;

class DescendingValueComparator implements Comparator<ShapeStats>
{
	final ValueBuckets buckets;

	DescendingValueComparator(final ValueBuckets buckets)
	{
		this.buckets = buckets;
	}

	/**
	 * Returns -1 when lhs has the larger area and 0 when the areas are equal.
	 */
	@Override
	public int compare(final ShapeStats lhs, final ShapeStats rhs)
	{
		if (lhs.getArea() > rhs.getArea())
		{
			return -1;
		}
		else if (lhs.getArea() < rhs.getArea())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
}
