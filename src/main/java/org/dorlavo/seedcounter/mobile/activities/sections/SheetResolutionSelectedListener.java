/*
 * Turns the chosen sheet resolution name into a calibrated size through the settings' size
 * selector and stores it as the sheet resolution. If the stored seeds resolution's interval is
 * smaller than the new sheet interval, it moves the seeds spinner up to the same size. The seeds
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

class SheetResolutionSelectedListener implements AdapterView.OnItemSelectedListener{

	final CameraSectionFragment fragment;
	
	SheetResolutionSelectedListener(CameraSectionFragment f){
		this.fragment = f;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		try {
			// pos indexes resolutionNames because that array is the spinner's item list.
			ResolutionClass resolutionClass = ResolutionClass.fromString(fragment.resolutionNames[pos]);
			CalibratedSize size = SeedCounterApplication.settings.getSizeSelector().resolveFormat(resolutionClass);
			fragment.settings.setSheetResolution(size);
			
			if(fragment.settings.getSeedsResolution().getInterval().isSmallerThan(size.getInterval())){
				// Looks up size's name among resolutionNames. The result is -1 if the name is
				// absent.
				int idx = Arrays.asList(fragment.resolutionNames).indexOf(size.toString());
				// This fires SeedsResolutionSelectedListener, which stores the matching seeds
				// size.
				fragment.seedsResolutionSpinner.setSelection(idx);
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
