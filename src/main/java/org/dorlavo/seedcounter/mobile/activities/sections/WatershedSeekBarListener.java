/*
 * Copies the watershed seek bar's position into the fragment's sensitivity text field as a decimal
 * number. The fragment is the one passed at construction.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.widget.SeekBar;

class WatershedSeekBarListener implements SeekBar.OnSeekBarChangeListener{

	/**
	 * Its watershedSensitivityEdit field receives the text.
	 */
	final AlgorithmSectionFragment fragment;
	
	WatershedSeekBarListener(AlgorithmSectionFragment f){
		this.fragment = f;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only moves by the user are written, so the bar set by WatershedTextWatcher does not
		// rewrite the field being typed in.
		if(fromUser){
			// A progress of 42 writes "42".
			fragment.watershedSensitivityEdit.setText(Integer.toString(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
