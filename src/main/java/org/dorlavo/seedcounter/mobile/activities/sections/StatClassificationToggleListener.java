/*
 * Enables the rejection percentage, trash area factor and touching area factor fields only while
 * statistical classification is checked. The fragment's onPause still saves all three fields
 * whatever the box state.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.widget.CompoundButton;

class StatClassificationToggleListener implements CompoundButton.OnCheckedChangeListener{

	final AlgorithmSectionFragment fragment;
	
	StatClassificationToggleListener(AlgorithmSectionFragment a){
		this.fragment = a;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.rejectionPercentageEdit.setEnabled(buttonView.isChecked());
		fragment.trashAreaFactorEdit.setEnabled(buttonView.isChecked());
		fragment.touchingAreaFactorEdit.setEnabled(buttonView.isChecked());
		
	}

}
