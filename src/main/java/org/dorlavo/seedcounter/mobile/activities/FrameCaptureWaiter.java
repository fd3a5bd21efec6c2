package org.dorlavo.seedcounter.mobile.activities;

/**
 * Waits on the frame capture to be finished.
 *
 * Starts the detection once the frames are available and
 * dispatches an appropriate message to {@link FrameCaptureHandler}.
 *
 */
class FrameCaptureWaiter implements Runnable {
    final FrameCaptureActivity activity;

    /**
     * Initializes the frame capture task for the background thread.
     *
     * @param activity the instance of {@link
     *                                 FrameCaptureActivity}
     *                                 running the background task
     */
    FrameCaptureWaiter(FrameCaptureActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the frame capture task.
     *
     * Dispatches message 2 before the detection starts and message 3
     * when waiting or detection fails.
     */
    @Override
    public void run() {
        try {
            // PictureTakenCallback stores both frames and notifies while holding this same class
            // monitor; wait releases the monitor while it sleeps.
            synchronized (FrameCaptureActivity.FrameBuffer.class) {
                while (!FrameCaptureActivity.FrameBuffer.hasBothFrames()) {
                    // The one-second timeout rechecks the condition even if a notify is missed.
                    // The loop ends only when both frames exist or an exception is thrown.
                    FrameCaptureActivity.FrameBuffer.class.wait(1000);
                }

                if (FrameCaptureActivity.FrameBuffer.hasBothFrames()) {
                    activity.handler.sendEmptyMessage(2);
                    // Detection runs while the monitor is still held, so PictureTakenCallback
                    // cannot store new frames until it returns.
                    activity.startDetection();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(3);
        } catch (RuntimeException e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(3);
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(3);
        } catch (Throwable e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(3);
        }
        // Cleared on every exit path, whether detection succeeded or failed.
        FrameCaptureActivity.FrameBuffer.detecting = false;
    }
}
