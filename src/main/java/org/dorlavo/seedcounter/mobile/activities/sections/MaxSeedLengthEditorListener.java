/*
 * Handles the done, search or Enter key in the max seed length field by lowering the min seed
 * length to the max when the min is larger.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class MaxSeedLengthEditorListener implements TextView.OnEditorActionListener {
	
	final AlgorithmSectionFragment fragment;
	
	MaxSeedLengthEditorListener(AlgorithmSectionFragment f){
		this.fragment = f;
	}
	
	 @Override
     public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		 if(actionId == EditorInfo.IME_ACTION_DONE ||
                 actionId == EditorInfo.IME_ACTION_SEARCH ||
                 (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                         event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
             // A null event comes from an IME action button; Shift+Enter skips the clamp.
             if (event == null || !event.isShiftPressed()) {
            	 fragment.clampMinSeedLength();
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
             }
         }
         return false;
     }
}
