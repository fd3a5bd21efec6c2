package org.dorlavo.seedcounter.mobile.activities;

import app.measure.detect.page.ImageProcessor;
import org.opencv.core.Mat;
import org.dorlavo.seedcounter.mobile.ResolutionException;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

/**
 * The task for running seed morphology detection in the
 * background thread executor.
 *
 */
class DetectionTask implements Runnable {
    final DetectionActivity activity;

    /**
     * Initializes the task for background thread executor.
     * @param activity the {@link DetectionActivity}
     *                 instance, for which the task gets
     *                 initialized
     */
    DetectionTask(DetectionActivity activity) {
        this.activity = activity;
    }

    /**
     * Performs seed morphology detection.
     *
     * Builds the processor from the captured frames and the sheet
     * of the {@link SeedCounterApplication}, runs the analysis and
     * notifies the activity handler.
     */
    @Override
    public void run() {
        Mat sheetFrame = FrameCaptureActivity.FrameBuffer.getSheetFrame();
        Mat seedFrame = FrameCaptureActivity.FrameBuffer.getSeedFrame();

        // The application context must be a SeedCounterApplication, or this cast throws before
        // analysis starts.
        ImageProcessor processor = ImageProcessor.rescale(sheetFrame, seedFrame,
                ((SeedCounterApplication) activity.getApplicationContext()).getSheet());

        // On ResolutionException the results field keeps its previous value. Message 0 is still
        // sent, so the handler shows whatever results the activity holds.
        try {
            activity.results = activity.runAnalysis(seedFrame, processor, activity.seedDetector);
        } catch (ResolutionException e) {
            e.printStackTrace();
        }

        activity.handler.sendEmptyMessage(0);
    }
}
