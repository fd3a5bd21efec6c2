/*
 * Keeps the watershed seek bar in step with the sensitivity text field, capping typed values above
 * MAX_SENSITIVITY and moving the bar to the typed number.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.text.Editable;
import android.text.TextWatcher;

class WatershedTextWatcher implements TextWatcher{

	final AlgorithmSectionFragment fragment;
	
	WatershedTextWatcher(AlgorithmSectionFragment f){
		this.fragment = f;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any exception, such as empty or non-numeric text, is ignored and the bar keeps its
		// position.
		try{
			int progress = Integer.parseInt(fragment.watershedSensitivityEdit.getText().toString());
			
			// Limit to the maximum sensitivity
			if(progress > AlgorithmSectionFragment.MAX_SENSITIVITY){
				// Typing 150 rewrites the field to "100", and this watcher runs again on the new
				// text, which passes unchanged.
				fragment.watershedSensitivityEdit.setText(Integer.toString(AlgorithmSectionFragment.MAX_SENSITIVITY));
				progress = AlgorithmSectionFragment.MAX_SENSITIVITY;
			}
			
			fragment.watershedSeekBar.setProgress(progress);
			fragment.watershedSeekBar.refreshDrawableState();
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
