/*
 * Stores the picked spinner position as the camera id in the shared settings each time the user
 * chooses a camera.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;

class CameraIdSelectedListener implements AdapterView.OnItemSelectedListener{

	final CameraSectionFragment fragment;
	
	CameraIdSelectedListener(CameraSectionFragment f){
		this.fragment = f;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The list position itself is saved as the id, so spinner items must be listed in camera
		// id order for the two to match.
		fragment.settings.setCameraId(position);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(position,info);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
