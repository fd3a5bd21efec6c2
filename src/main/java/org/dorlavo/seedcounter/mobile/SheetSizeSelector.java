package org.dorlavo.seedcounter.mobile;

import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Size;

/**
 * Maps a requested ResolutionClass or an exact Size value onto one of the Size values held in sizes.
 */
public class SheetSizeSelector {
	private List<Size> sizes = new LinkedList<Size>();
	
	public SheetSizeSelector(List<Size> sizes) {
		this.sizes = sizes;
	}
	
	// size whose side ratio is closest to 4:3
	private Size	pickClosestAspect(List<Size> lst) {
		// An empty list throws here. Only a strictly smaller distance replaces r, so ties keep the
		// earliest element.
		Size r = lst.get(0);
		double dist = Math.abs(lst.get(0).width / lst.get(0).height - 1.3333333333333333);
		for (Size s : lst) {
			double newDist = Math.abs( s.width/ s.height - 1.3333333333333333);
			if ( newDist < dist ) {
				r = s; dist = newDist;
			}
		}
		return r;
	}
	
	// sizes whose pixel count lies within the class's area range
	private List<Size> findCandidates(ResolutionClass res) {
		List<Size> candidates = new LinkedList<Size>();
		final Size range = res.getArea();
		for (Size s: sizes)
			if (range.width <= s.height*s.width && s.height*s.width <= range.height)
				candidates.add(s);
		return candidates;
	}
	
	private ResolutionClass	nearestFormat(final ResolutionClass res) {
		ResolutionClass r = null;
		// Returns null when sizes is empty. Among equal ordinal distances, the first size in list
		// order wins.
		int mind = Integer.MAX_VALUE;
		for(Size sz: sizes) {
			final ResolutionClass cl = ResolutionClass.forSize(sz);
			final int dist = Math.abs(cl.ordinal() - res.ordinal());
			if ( dist < mind ) {
				mind = dist; r = cl;
			}
		}
		return r;
	}
	
	public CalibratedSize resolveSize(final Size sz) {
		try {
			for (Size s: sizes)
				if (sz.equals(s))
					return new CalibratedSize(ResolutionClass.forSize(sz), sz);
			// no exact match: take the size with the smallest summed side difference
			Size r = sizes.get(0);
			double dist = Double.MAX_VALUE;
			for (Size s: sizes) {
				double newDist = Math.abs(sz.width - s.width) + Math.abs(sz.height - s.height);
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
			Size size = res.getSize();
			for (Size s: findCandidates(res))
				if (size.equals(s))
					return new CalibratedSize(res, s);
			// Reached only when no candidate equals the class's own size. An empty candidate list
			// throws here.
			Size r = pickClosestAspect(findCandidates(res));
			return new CalibratedSize(res, r);
		} catch (ResolutionException e) {
			throw new RuntimeException();
		}
	}
}
