/*
 * Handles the Allow button of the storage dialog by requesting external storage write permission
 * with request code 1.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

class PermissionRequestListener implements DialogInterface.OnClickListener{

	final StoragePermissionListener owner;
	
	PermissionRequestListener(StoragePermissionListener sl){
		owner = sl;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The fragment's context is cast to Activity, so the fragment must still be attached when
		// the button is pressed.
		android.support.v4.app.ActivityCompat.requestPermissions(((Activity)owner.fragment.getContext()), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);		
	}

}
