package org.dorlavo.seedcounter.mobile.activities;

import android.os.Message;

/**
 * {@link android.os.Handler}, responsible for organizing UI actions,
 * required at the end of seed morphology detection.
 */
class DetectionHandler extends ActivityHandler {
    final DetectionActivity activity;

    /**
     * Initializes the handler for UI actions, run at the end of seed
     * detection.
     *
     * @param localRef the instance of {@link DetectionActivity}
     * @param detectionRef the reference to the
     *                                {@link DetectionActivity}
     *                                instance
     */
    DetectionHandler(DetectionActivity localRef, DetectionActivity detectionRef) {
        super(detectionRef);
        activity = localRef;
    }

    /**
     * Handles UI messages.
     *
     * Presents the seed detection result.
     *
     * If no seeds are detected for calibration, records the
     * error message before presenting the result.
     *
     * @param message the Android UI message
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // If the reference yields null, the message is dropped.
        DetectionActivity current = detectionRef.get();
        if (current != null) {
            switch (message.what) {
                // Case 1 has no break. After recording the error on the results, it falls through
                // to case 0 and shows the result the same way.
                case 1:
                    activity.results.finish("Error: no seeds for calibration detected.");
                case 0:
                    current.showResult();
                    break;
            }
        }
    }
}
