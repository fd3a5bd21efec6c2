/*
 * Handles a pick in the sheet format spinner. Picking the user-defined entry opens the sheet size
 * dialog, which stores the format itself when confirmed. Any other pick is converted from its
 * displayed name and stored in settings straight away.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import app.measure.SheetFormat;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

class SheetFormatSelectedListener implements AdapterView.OnItemSelectedListener{

	final UsingSheetFormatSpinner	 spinner;
	final List<String> 				formats;
	final android.support.v4.app.FragmentManager 	fragmentManager;
	
	SheetFormatSelectedListener(UsingSheetFormatSpinner spinner, List<String> formats, android.support.v4.app.FragmentManager fragmentManager){
		this.spinner = spinner;
		this.formats = formats;
		this.fragmentManager = fragmentManager;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		// formats is backed by spinner.sheetFormatNames, so it shows the same names the spinner
		// lists.
		if(pos==formats.indexOf(SheetFormat.USER.toString())){
			// The support library only shows static fragment classes, so the dialog is handed the spinner.
			UsingSheetFormatSpinner.SheetSizeDialogFragment newFragment = new UsingSheetFormatSpinner.SheetSizeDialogFragment();
			// The dialog needs the spinner to rename the selected entry on OK or to restore the
			// previous position on Cancel.
			newFragment.spinner = spinner;
			// setDialog uses this tag to find the dialog again after the screen is recreated.
			newFragment.show(fragmentManager, "dfEnterSheetFormat");
		}
		else{
			SheetFormat sf = SheetFormat.fromString(spinner.sheetFormatNames[pos]);
			SeedCounterApplication.settings.setSheetFormat(sf);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
