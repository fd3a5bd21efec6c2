package org.dorlavo.seedcounter.mobile;

import java.util.LinkedList;
import java.util.List;

import org.opencv.core.j;

/**
 * Maps a requested ResolutionClass or an exact j value onto one of the j values held in sizes.
 */
public class SheetSizeSelector {
	private List<j> sizes = new LinkedList<j>();
	
	public SheetSizeSelector(List<j> sizes) {
		this.sizes = sizes;
	}
	
	// size whose side ratio is closest to 4:3
	private j	pickClosestAspect(List<j> lst) {
		// An empty list throws here. Only a strictly smaller distance replaces r, so ties keep the
		// earliest element.
		j r = lst.get(0);
		double dist = Math.abs(lst.get(0).a / lst.get(0).b - 1.3333333333333333);
		for (j i : lst) {
			double newDist = Math.abs( i.a/ i.b - 1.3333333333333333);
			if ( newDist < dist ) {
				r = i; dist = newDist;
			}
		}
		return r;
	}
	
	// sizes whose pixel count lies within the class's area range
	private List<j> findCandidates(ResolutionClass res) {
		List<j> candidates = new LinkedList<j>();
		final j a = res.getArea();
		for (j j2: sizes)
			if (a.a <= j2.b*j2.a && j2.b*j2.a <= a.b)
				candidates.add(j2);
		return candidates;
	}
	
	private ResolutionClass	nearestFormat(final ResolutionClass res) {
		ResolutionClass r = null;
		// Returns null when sizes is empty. Among equal ordinal distances, the first size in list
		// order wins.
		int mind = Integer.MAX_VALUE;
		for(j sz: sizes) {
			final ResolutionClass cl = ResolutionClass.forSize(sz);
			final int dist = Math.abs(cl.ordinal() - res.ordinal());
			if ( dist < mind ) {
				mind = dist; r = cl;
			}
		}
		return r;
	}
	
	public CalibratedSize resolveSize(final j sz) {
		try {
			for (j s: sizes)
				if (sz.equals(s))
					return new CalibratedSize(ResolutionClass.forSize(sz), sz);
			// no exact match: take the size with the smallest summed side difference
			j r = sizes.get(0);
			double dist = Double.MAX_VALUE;
			for (j s: sizes) {
				double newDist = Math.abs(sz.a - s.a) + Math.abs(sz.b - s.b);
				if ( newDist < dist ) {
					r = s; dist = newDist;
				}
			}
			return new CalibratedSize(ResolutionClass.forSize(r), r);
		} catch (ResolutionException e) {
			// The cause is dropped, so callers get an unchecked exception with no message.
			throw new RuntimeException();
		}
	}
	
	public CalibratedSize resolveFormat(ResolutionClass res) {
		try {
			// fall back to the nearest class the camera supports
			if (findCandidates(res).size() == 0)
				res = nearestFormat(res);
			j size = res.getSize();
			for (j s: findCandidates(res))
				if (size.equals(s))
					return new CalibratedSize(res, s);
			// Reached only when no candidate equals the class's own size. An empty candidate list
			// throws here.
			j r = pickClosestAspect(findCandidates(res));
			return new CalibratedSize(res, r);
		} catch (ResolutionException e) {
			throw new RuntimeException();
		}
	}
}
