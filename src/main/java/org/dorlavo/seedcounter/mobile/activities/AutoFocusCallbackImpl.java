package org.dorlavo.seedcounter.mobile.activities;

import android.hardware.Camera;
import android.widget.Toast;

/**
 * The autofocus callback for frame capture action.
 *
 */
class AutoFocusCallbackImpl implements Camera.AutoFocusCallback {
    final FrameCaptureActivity activity;
    final org.opencv.core.Size sheetSize;

    /**
     * Initializes the autofocus callback for frame capture action.
     *
     * @param activity the instance of
     *                               {@link FrameCaptureActivity}
     * @param sheetSize the size the taken picture is resized to
     *                  for sheet detection
     */
    AutoFocusCallbackImpl(FrameCaptureActivity activity,
                          org.opencv.core.Size sheetSize) {
        this.activity = activity;
        this.sheetSize = sheetSize;
    }

    /**
     * Takes the picture, if the camera manages to focus.
     *
     * Otherwise informs the user, returns to the preview and wakes
     * up the threads waiting on the frames.
     *
     * @param success  the status, which indicates whether
     *                 the camera has managed to focus
     * @param camera the instance of {@link Camera}
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            // The picture is taken only after a successful focus. This instance is passed on so
            // the callback can read sheetSize.
            camera.takePicture(null, null, new PictureTakenCallback(this));
        } else {
            Toast.makeText(activity, "The camera can't focus",
                    Toast.LENGTH_LONG).show();
            // Message 3 returns the UI to the preview. notifyAll wakes the frame-buffer waiters,
            // which recheck their condition and wait again while no frames are stored.
            activity.handler.sendEmptyMessage(3);
            synchronized(FrameCaptureActivity.FrameBuffer.class) {
                FrameCaptureActivity.FrameBuffer.class.notifyAll();
            }
        }
    }
}
