/*
 * A Robolectric shadow for Camera: tests set the static picture and locked fields. While locked is
 * set, open fails; takePicture hands picture to the JPEG callback, and getParameters advertises
 * three picture sizes.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, but a picture taken hands the app the test's encoded picture. */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {
	/**
	 * Static, so a picture set in one test stays in place for later tests until it is replaced.
	 */
	static byte[] picture;
	/** Another app holds the camera: opening it fails. */
	static boolean locked;

	@Implementation
	protected static Camera open(int cameraId) {
		if (locked)
			throw new RuntimeException("Fail to connect to camera service");
		return ShadowCamera.open(cameraId);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// The shutter and raw callbacks are never called, and the camera argument is null.
		jpeg.onPictureTaken(picture, null);
	}

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters p = super.getParameters();
		// Camera.Parameters reads its supported picture sizes from this key.
		p.set("picture-size-values", "640x480,1280x960,2048x1536");
		return p;
	}
}
