/*
 * Enables the watershed sensitivity field and seek bar only while the watershed box is checked, as
 * onCreateView does for the initial state.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.widget.CompoundButton;

class WatershedToggleListener implements CompoundButton.OnCheckedChangeListener{

	final AlgorithmSectionFragment fragment;
	
	WatershedToggleListener(AlgorithmSectionFragment f){
		this.fragment = f;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.watershedSensitivityEdit.setEnabled(buttonView.isChecked());
		fragment.watershedSeekBar.setEnabled(buttonView.isChecked());
	}

}
