package org.dorlavo.seedcounter.mobile.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * The camera callback for after the picture has been successfully
 * taken via frame autofocus.
 */
class PictureTakenCallback implements Camera.PictureCallback {
    final AutoFocusCallbackImpl host;

    /**
     * Initializes the callback for after the picture has been
     * successfully taken.
     *
     * @param host the callback for navigating the camera to take
     *             the picture
     */
    PictureTakenCallback(final AutoFocusCallbackImpl host) {
        this.host = host;
    }

    /**
     * Saves the pictures taken by the camera.
     *
     * The callback saves the camera image data in the format
     * suitable for image processing. Two frames are saved: the
     * decoded picture and the picture resized to the sheet
     * size of the host callback.
     *
     * @param data the camera output data
     * @param camera the {@link Camera} instance, which has taken
     *               the picture
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The third takePicture slot delivers compressed picture data, which is decoded to a
        // bitmap before conversion to a matrix.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Mat original = new Mat();
        Utils.bitmapToMat(bitmap, original);

        Mat sheet = new Mat();
        // The second frame is the same picture resized to the host's sheet size.
        Imgproc.resize(original, sheet, host.sheetSize);

        // Both frames are stored within one monitor hold, so FrameCaptureWaiter never sees only
        // one of them. notify wakes a single waiter.
        synchronized(FrameCaptureActivity.FrameBuffer.class) {
            FrameCaptureActivity.FrameBuffer.setSeedFrame(original);
            FrameCaptureActivity.FrameBuffer.setSheetFrame(sheet);
            FrameCaptureActivity.FrameBuffer.class.notify();
        }
    }
}
