/*
 * Android Handler that holds a weak reference to one of three activity types, selected by the
 * constructor; the other two references stay null. The weak reference lets the activity be
 * garbage-collected while the handler still exists.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.os.Handler;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {
	WeakReference<DetectionActivity> detectionRef;
	WeakReference<DisplayDataActivity> displayDataRef;
	WeakReference<FrameCaptureActivity> frameCaptureRef;

	public ActivityHandler(DetectionActivity activity) {
		detectionRef = new WeakReference<DetectionActivity>(activity);
	}

	public ActivityHandler(DisplayDataActivity activity) {
		displayDataRef = new WeakReference<DisplayDataActivity>(activity);
	}

	public ActivityHandler(FrameCaptureActivity activity) {
		frameCaptureRef = new WeakReference<FrameCaptureActivity>(activity);
	}
}
