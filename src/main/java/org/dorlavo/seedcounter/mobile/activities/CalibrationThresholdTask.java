package org.dorlavo.seedcounter.mobile.activities;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * The task for dynamic threshold adjustment.
 */
class CalibrationThresholdTask implements Runnable{
    final CalibrationActivity activity;

    /**
     * Initializes the task for running with background thread executor.
     *
     * @param activity the <code>CalibrationActivity</code> instance this
     *                 task belongs to
     */
    CalibrationThresholdTask(CalibrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both matrices below take the seed frame's size. The bitmap gets the same width and
        // height, because matToBitmap needs the matrix and bitmap sizes to match.
        Mat original = FrameCaptureActivity.FrameBuffer.getSeedFrame();
        Mat gray = new Mat(original.rows(), original.cols(), org.opencv.core.CvType.CV_8UC1);
        Imgproc.cvtColor(original, gray, Imgproc.COLOR_RGBA2GRAY);
        Mat threshold = new Mat(original.rows(), original.cols(),
                org.opencv.core.CvType.CV_8UC1);

        // The activity's threshold is read once here, so each run uses the value current when it
        // starts.
        Imgproc.threshold(gray, threshold, activity.threshold, 255.0, Imgproc.THRESH_BINARY);

        // The bitmap and the ready flag are set while holding the imageView monitor, so a thread
        // waiting on that monitor sees both together when woken.
        synchronized (activity.imageView) {
            activity.bitmap = Bitmap.createBitmap(original.cols(),
                    original.rows(), Bitmap.Config.RGB_565);
            Utils.matToBitmap(threshold, activity.bitmap);
            activity.bitmapReady = true;
            activity.imageView.notifyAll();
        }
    }
}
