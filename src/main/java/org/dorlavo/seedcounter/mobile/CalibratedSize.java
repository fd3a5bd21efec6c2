/*
 * Holds an OpenCV size together with the resolution interval it belongs to. The constructor asks
 * the interval's sizeFits whether the size fits and throws ResolutionException if it does not, so
 * a created instance only carries a size its interval accepted.
 */
package org.dorlavo.seedcounter.mobile;

/**
 * Pairs a resolution interval with a size that fits in it.
 */

public class CalibratedSize {

    CalibratedSize(ResolutionClass newInterval, org.opencv.core.Size newSize)
            throws ResolutionException {
        this.interval = newInterval;
        if (newInterval.sizeFits(newSize)) {
            this.size = newSize;
        } else {
            throw new ResolutionException("Can't install side sizes whitch isn't in the this interval.");
        }
    }

    public ResolutionClass getInterval() {
        return interval;
    }

    public org.opencv.core.Size getSize() {
        return size;
    }

    @Override
    public String toString() {
        return interval.toString();
    }

    private org.opencv.core.Size size;
    private ResolutionClass interval;
}
