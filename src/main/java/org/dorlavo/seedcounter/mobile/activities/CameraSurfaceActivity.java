/*
 * Base activity that shows a full-screen camera preview on a BlockableSurfaceView. onResume opens
 * the camera, sizes the view to the preview, and calls notifyAll to wake a surfaceCreated that is
 * waiting for the camera. surfaceCreated then optionally applies auto focus and flash and starts
 * the preview. surfaceChanged restarts the preview with an orientation that matches the display,
 * and surfaceDestroyed stops it. onPause releases the camera. Every shown camera access is
 * synchronized on the activity, so lifecycle methods and surface callbacks never use it
 * concurrently.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

public class CameraSurfaceActivity extends Activity {

	protected final boolean shouldPreview = true;
	protected Camera camera;
	protected BlockableSurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected PreviewSurfaceCallback previewCallback;

	/**
	 * Camera index used for both Camera.open and getCameraInfo.
	 */
	protected int cameraId = 0;

	class PreviewSurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The preview is stopped before orientation and display are changed, and then
			// restarted.
			synchronized (CameraSurfaceActivity.this) {
				if (camera != null) {
					try {
						camera.stopPreview();
						setCameraDisplayOrientation(cameraId);
						camera.setPreviewDisplay(holder);
						camera.startPreview();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {			
			synchronized (CameraSurfaceActivity.this) {
				try {					
					// The surface can be created before onResume opens the camera, so this waits
					// for the notifyAll there, and gives up when a failed open finished the activity.
					while (camera == null && !isFinishing())
						CameraSurfaceActivity.this.wait();
					if (camera == null)
						return;
					// Only modes the device reports are applied, and either list may be null when
					// the feature is absent.
					if (SeedCounterApplication.settings.isUseFlashlight()) {
						Camera.Parameters params = camera.getParameters();						
						List<String> modes = params.getSupportedFocusModes();
						List<String> flashes = params.getSupportedFlashModes();
						if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						if (flashes != null && flashes.contains(Camera.Parameters.FLASH_MODE_ON))
							params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);						
						camera.setParameters(params);
					}
					camera.setPreviewDisplay(holder);					
					camera.startPreview();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {					
					e.printStackTrace();
				} catch (RuntimeException e){
					e.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			synchronized (CameraSurfaceActivity.this) {
					if (camera != null) {
						camera.stopPreview();
					}
			}
		}
	}

	private void setCameraDisplayOrientation(int cameraId) {
		// Back camera with sensor orientation 90 on ROTATION_90 gives (90-90+360)%360 = 0. Front
		// camera with orientation 270 on ROTATION_0 gives 270, then (360-270)%360 = 90 after
		// mirroring.
		int result = 0;
		Display display = this.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int degrees = 0;
	    switch (rotation) {
	        case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
	    }
	    Camera.CameraInfo info = new Camera.CameraInfo();
	    Camera.getCameraInfo(cameraId, info);			           
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        result = (info.orientation + degrees) % 360;
	        result = (360 - result) % 360;  // compensate the mirror
	    } else {  // back-facing
	        result = (info.orientation - degrees + 360) % 360;
	    }


	    camera.setDisplayOrientation(result);
	}

	/**
	 * The preview size is reported in landscape order, so it is swapped on a portrait screen. With
	 * changeLayout true, the inverted phone-to-preview matrix scales the preview by the larger
	 * ratio so it covers the screen. Example: screen 1080x2340 with preview 720x1280 gives factor
	 * 2340/1280 = 1.828, so the view is 1316x2340. With false, the smaller ratio 1.5 fits it
	 * inside the screen at 1080x1920.
	 */
	private void updatePreviewLayout(boolean changeLayout) {
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		boolean landscape = size.x > size.y;				
		Camera.Size cSize = camera.getParameters().getPreviewSize();				
		RectF phone = new RectF();
		RectF preview = new RectF();
		phone.set(0, 0, size.x, size.y);		
		if (landscape)
			preview.set(0, 0, cSize.width, cSize.height);
		else
			preview.set(0, 0, cSize.height, cSize.width);
		Matrix matrix = new Matrix();
		if (!changeLayout) {
			matrix.setRectToRect(preview, phone, Matrix.ScaleToFit.START);
		} else {
			matrix.setRectToRect(phone, preview, Matrix.ScaleToFit.START);
			matrix.invert(matrix);
		}		
		matrix.mapRect(preview);
		// Casts truncate, and the view is anchored at the origin because START adds no offset
		// here.
		surfaceView.getLayoutParams().height = (int) preview.bottom;
		surfaceView.getLayoutParams().width = (int) preview.right;
	}
	
	protected void setOnCreateContextMenuListener(View.OnCreateContextMenuListener listener){
		surfaceView.setOnCreateContextMenuListener(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_frame_capture);
		// The layout's view must be a BlockableSurfaceView, or this cast throws.
		surfaceView = (BlockableSurfaceView) findViewById(R.id.blockableSurfaceView);
		surfaceHolder = surfaceView.getHolder();
		previewCallback = new PreviewSurfaceCallback();
		surfaceHolder.addCallback(previewCallback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (this) {
			if (camera != null) {
				// Nulling the field makes the surface callbacks skip the camera until onResume
				// reopens it.
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();		
		synchronized (this) {
			try {
				camera = Camera.open(cameraId);
				updatePreviewLayout(true);
			} catch (Exception ex) {
				Toast.makeText(this, "Camera is locked.", Toast.LENGTH_LONG)
						.show();
				finish();
				ex.printStackTrace();
			}
			this.notifyAll();
		}

	}
}
