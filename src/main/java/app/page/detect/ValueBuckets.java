/*
 * Sorts the given list in place by descending area, averages the areas left after trimming both
 * ends, then labels each shape 0, 1 or 2 by comparing its area with lowfactor and highfactor times
 * that mean. The constructor counts each label, and the getters read only those totals.
 */
package app.page.detect;

import java.util.Collections;
import java.util.List;

import app.measure.ShapeStats;

public class ValueBuckets
{
	private int lowCount = 0;
	private int midCount = 0;
	private int highCount = 0;
	private int weightTotal = 0;

	private double mean;

	public ValueBuckets(final List<? extends ShapeStats> stats, final int sample, final float lowfactor, final float highfactor)
	{
		Collections.sort(stats, new DescendingValueComparator(this));

		// With 10 stats and sample 10, trimsize is 1, so the mean skips the largest and the
		// smallest area.
		final int trimsize = (int) (stats.size() * (sample / 100f));
		mean = computeTrimmedMean(stats, trimsize);
		int weight;

		final double lowbound = lowfactor * mean;
		final double highbound = highfactor * mean;

		for (final ShapeStats stat : stats)
		{
			if (stat.getArea() < lowbound)
			{
				stat.setObjType(0);
				lowCount++;
			}
			else if (stat.getArea() < highbound)
			{
				stat.setObjType(1);
				midCount++;
			}
			else
			{
				stat.setObjType(2);
				highCount++;

				// An area 2.6 times the mean adds 3; a weight that rounds to zero or less still
				// adds 1.
				if ((weight = (int) Math.round(stat.getArea() / mean)) > 0)
				{
					weightTotal += weight;
				}
				else
				{
					weightTotal++;
				}
			}
		}
	}

	private double computeTrimmedMean(final List<? extends ShapeStats> list, int n)
	{
		double tempSum = 0;
		int tempCount = 0;

		for (int k = n; k < list.size() - n; k++)
		{
			tempSum += list.get(k).getArea();
			tempCount++;
		}

		return tempSum / tempCount;
	}

	public int getMidCount()
	{
		return midCount;
	}

	public int getHighCount()
	{
		return highCount;
	}

	public int getLowCount()
	{
		return lowCount;
	}

	public int getAdjustedWeight()
	{
		return weightTotal + midCount;
	}

	public int getWeightTotal()
	{
		return weightTotal;
	}

}
