package org.dorlavo.seedcounter.mobile.activities;

import android.os.Message;

/**
 * {@link android.os.Handler} class for the frame capture action.
 *
 */
class FrameCaptureHandler extends ActivityHandler {
    final FrameCaptureActivity activity;

    /**
     * Initializes the frame capture handler.
     *
     * @param local the {@link FrameCaptureActivity}
     *                          instance
     * @param frameCaptureActivity the reference to the
     *                                       {@link
     *                                       FrameCaptureActivity}
     *                                       instance
     */
    FrameCaptureHandler(FrameCaptureActivity local, FrameCaptureActivity frameCaptureActivity) {
        super(frameCaptureActivity);
        activity = local;
    }

    /**
     * Handles the status messages from the frame capture action.
     *
     * Updates the UI of the referenced activity according to the
     * status of the frame capture.
     *
     * @param message the Android UI message
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // Messages that arrive after the referenced activity is gone are dropped.
        FrameCaptureActivity current = frameCaptureRef.get();
        if (current != null) {
            // Code 3 returns to the preview, 2 shows processing, and 1 and 0 pass their code to
            // showDetectionResult. Other codes are ignored. FrameCaptureWaiter and
            // AutoFocusCallbackImpl send 2 and 3.
            switch (message.what) {
                case 3:
                    current.showPreview();
                    break;
                case 2:
                    current.showProcessing();
                    break;
                case 1:
                    current.showDetectionResult(1);
                    break;
                case 0:
                    current.showDetectionResult(0);
                    break;
            }
        }
    }
}
