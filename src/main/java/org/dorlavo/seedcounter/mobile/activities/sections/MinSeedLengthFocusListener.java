/*
 * When the min seed length field loses focus, raises the max seed length to the min if the max is
 * smaller, keeping max at or above min.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.view.View;

class MinSeedLengthFocusListener implements View.OnFocusChangeListener {
	
	final AlgorithmSectionFragment fragment;
	
	MinSeedLengthFocusListener(AlgorithmSectionFragment f){
		this.fragment = f;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus == false){
			fragment.clampMaxSeedLength();
		}

	}

}
