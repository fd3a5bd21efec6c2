/*
 * Starts MainActivity through Robolectric with camera and storage permissions granted and one
 * back-facing camera registered. Calibration and detection tests open every screen from it.
 */
package org.dorlavo.seedcounter.mobile.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Starts the app as a user does: camera permission granted, then the main screen. */
final class AppTests {

	static MainActivity startMain() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers camera id 0 so camera code in MainActivity can find a camera.
		ShadowCamera.addCameraInfo(0, info);
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
}
