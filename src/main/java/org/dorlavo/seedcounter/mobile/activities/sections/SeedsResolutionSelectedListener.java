/*
 * Turns the chosen seeds resolution name into a calibrated size through the settings' size
 * selector and stores it as the seeds resolution. If the stored sheet resolution's interval is
 * larger than the new seeds interval, it moves the sheet spinner to the same size. The sheet
 * spinner's own listener then handles that change.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

import org.dorlavo.seedcounter.mobile.CalibratedSize;
import org.dorlavo.seedcounter.mobile.ResolutionClass;
import org.dorlavo.seedcounter.mobile.ResolutionException;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

class SeedsResolutionSelectedListener implements AdapterView.OnItemSelectedListener{

	final CameraSectionFragment fragment;
	
	SeedsResolutionSelectedListener(CameraSectionFragment f){
		this.fragment = f;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// pos indexes resolutionNames because that array is the spinner's item list.
			ResolutionClass resolutionClass = ResolutionClass.fromString(fragment.resolutionNames[pos]);
			CalibratedSize size = SeedCounterApplication.settings.getSizeSelector().resolveFormat(resolutionClass);
			fragment.settings.setSeedsResolution(size);
			if(fragment.settings.getSheetResolution().getInterval().isLargerThan(size.getInterval())){
				// Looks up size's name among resolutionNames. The result is -1 if the name is
				// absent.
				int idx = Arrays.asList(fragment.resolutionNames).indexOf(size.toString());
				// This fires SheetResolutionSelectedListener, which stores the matching sheet
				// size.
				fragment.sheetResolutionSpinner.setSelection(idx);
			}
		} catch (ResolutionException e) {
			// If the name or format cannot be resolved, the trace is printed and nothing is
			// stored.
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
