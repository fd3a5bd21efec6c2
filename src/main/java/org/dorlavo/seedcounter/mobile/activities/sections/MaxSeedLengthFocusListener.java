/*
 * When the max seed length field loses focus, lowers the min seed length to the max if the min is
 * larger, keeping min at or below max.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.view.View;

class MaxSeedLengthFocusListener implements View.OnFocusChangeListener {
	
	final AlgorithmSectionFragment fragment;
	
	MaxSeedLengthFocusListener(AlgorithmSectionFragment f){
		this.fragment = f;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus== false){
			fragment.clampMinSeedLength();
		}

	}

}
