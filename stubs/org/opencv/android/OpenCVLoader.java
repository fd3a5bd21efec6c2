package org.opencv.android;

import org.bytedeco.javacpp.Loader;

/**
 * Stand-in for OpenCV's Android loader: the app runs on the served desktop OpenCV here, so
 * initDebug() loads its natives through JavaCPP.
 */
public class OpenCVLoader {
	public static boolean initDebug() {
		Loader.load(org.bytedeco.opencv.opencv_java.class);
		// This stub always returns true, while OpenCV's own initDebug returns false when its
		// natives fail to load.
		return true;
	}
}
