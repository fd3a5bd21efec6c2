package org.dorlavo.seedcounter.mobile.activities.sections;

import android.widget.CompoundButton;

class FlashlightToggleListener implements CompoundButton.OnCheckedChangeListener{

	final CameraSectionFragment fragment;
	
	FlashlightToggleListener(CameraSectionFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saved immediately on each toggle, unlike the algorithm options, which are written
		// together in onPause().
		fragment.settings.setUseFlashlight(isChecked);
	}

}
