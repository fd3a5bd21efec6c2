/*
 * On each toggle of the save-result-images box, checks whether external storage write permission
 * is granted. If it is not, a dialog is shown whose Allow button requests it through
 * PermissionRequestListener. The check runs on unchecking as well, and the box state is not
 * changed here.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

class StoragePermissionListener implements CompoundButton.OnCheckedChangeListener{

	final AlgorithmSectionFragment fragment;
	
	StoragePermissionListener(AlgorithmSectionFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		
			// With no negative button, closing the dialog requests nothing and leaves the box as
			// it is.
			new AlertDialog.Builder(fragment.getContext())
			.setMessage("This app needs permission to read/write external storage")
			.setPositiveButton("Allow", new PermissionRequestListener(this))
			.show();
		} 

	}

}
