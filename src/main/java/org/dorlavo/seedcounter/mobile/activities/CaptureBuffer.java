package org.dorlavo.seedcounter.mobile.activities;

import org.opencv.core.Mat;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

/**
 * The buffer object, which lets the main thread pull
 * {@link org.opencv.core.Mat} objects acquired in another thread.
 *
 */
class CaptureBuffer {
    private Mat frame;
    private boolean done;
    /**
     * Must be set through setStore before saveAs is called, because saveAs
     * dereferences it.
     */
    private app.measure.Measurement store;
    private String status;

    /**
     * Initializes the {@link CaptureBuffer} instance.
     */
    CaptureBuffer() {
        frame = null;
        done = false;
        // Until finish is called, isDone is false and getStatus returns this initial value.
        status = "";
    }

    /**
     * Allows to know the status of the frame capture.
     *
     * @return the status message, which describes the capture status
     */
    public synchronized String getStatus() {
        return status;
    }

    /**
     * Saves the object, which will contain the output data
     * after each frame analysis.
     *
     * @param measurement the object, which will contain the
     *                    output data after each frame analysis
     */
    public void setStore(app.measure.Measurement measurement) {
        store = measurement;
    }

    /**
     * Names the stored object and hands that object over to the
     * application controller.
     *
     * @param name the name the measurement is saved under
     */
    public synchronized void saveAs(String name) {
        // The name is written into the store before the store is handed to the controller, so
        // the controller sees it.
        store.setName(name);
        SeedCounterApplication.controller.saveMeasurement(store);
    }

    /**
     * Saves the frame being captured.
     *
     * @param incomingFrame the frame being captured
     */
    public synchronized void setFrame(Mat incomingFrame) {
        frame = incomingFrame;
        // Wakes every thread blocked in takeFrame. Setting null leaves them waiting.
        notifyAll();
    }

    /**
     * Returns saved frame, waiting until one is available.
     *
     * @return the frame being processed
     */
    public synchronized Mat takeFrame() {
        // The loop keeps waiting through spurious wakeups. Interrupts are swallowed, so only
        // setFrame with a non-null frame ends the wait.
        while (frame == null) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }

        // The frame is not cleared, so later calls return the same frame at once.
        return frame;
    }

    /**
     * Marks the capture as done and saves its status message.
     * @param message the status message, which describes the capture
     *                 status
     */
    public synchronized void finish(String message) {
        // done and status change together within one synchronized call.
        done = true;
        status = message;
    }

    /**
     * Returns the stored output data object.
     *
     * @return the object set by {@link #setStore}
     */
    public app.measure.Measurement getStore() {
        return store;
    }

    /**
     * Tells whether the capture has been marked as done.
     *
     * @return <code>true</code> after {@link #finish} has been called
     */
    public synchronized boolean isDone() {
        return done;
    }
}
