/*
 * Spinner listing every SheetFormat by name, with the stored format preselected, plus a nested
 * dialog for entering a user-defined sheet size. setDialog must be called once the view is
 * inflated: it fills sheetFormatNames, installs SheetFormatSelectedListener and reconnects a size
 * dialog that the fragment manager restored. The overridden setSelection records the prior
 * position, so the dialog's Cancel can go back to it. The dialog parses width and height, caps
 * them and stores a USER format in settings, or falls back to A4 on bad input, and then removes
 * itself.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import app.measure.SheetFormat;
import org.opencv.core.Size;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.mobile.SeedCounterSettings;

/**
 * Spinner allowing user to choose sheet format
 *
 */
public class UsingSheetFormatSpinner extends XSpinner {
	SeedCounterSettings settings = SeedCounterApplication.settings;
	
	/**
	 * Set only in the setSelection(int) override below.
	 */
	private int previousSelection; 
	
	public int getPreviousSelection() {
		return previousSelection;
	}
	
	/**
	 * Filled by setDialog in ordinal order, so each index equals its format's ordinal.
	 */
	final String[] sheetFormatNames = new String[SheetFormat.values().length];
	

	/**
	 * Set up spinner for editing
	 * @param fm fragment manager used to show the sheet size dialog
	 */
	public void setDialog(final android.support.v4.app.FragmentManager fm){
		SheetFormat sf = settings.getSheetFormat();
		
		// Filling in values() order keeps each index equal to the ordinal, which the dialog relies
		// on when it selects A4.
		for(int i = 0;i<SheetFormat.values().length;i++){
			sheetFormatNames[i] = SheetFormat.values()[i].toString();
		}
		
		// The list is backed by the array, so later writes to sheetFormatNames also show in the
		// listener's formats list.
		List<String> names = Arrays.asList(sheetFormatNames);
		
		// Preselects the stored format by finding its name in the list.
		setItems(sheetFormatNames, names.indexOf(sf.toString()),"Sheet format", new SheetFormatSelectedListener(this,names,fm));
		
		// A size dialog restored with a recreated screen is handed this new spinner.
		SheetSizeDialogFragment restored = (SheetSizeDialogFragment) fm.findFragmentByTag("dfEnterSheetFormat");
		// Without this, a dialog recreated with the screen would keep a null or outdated spinner.
		if(restored != null)
			restored.spinner = this;
	}
	
	@Override
	public void setSelection(int position){
		// Read before super.setSelection so the position being replaced is kept, not the new one.
		this.previousSelection = this.getSelectedItemPosition();
		super.setSelection(position);
	}

	

	/**
	 * The constructors only pass through to XSpinner; setDialog does the setup.
	 */
	public UsingSheetFormatSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public UsingSheetFormatSpinner(Context context, int mode) {
		super(context, mode);
	}

	public UsingSheetFormatSpinner(Context context) {
		super(context);
	}

	public UsingSheetFormatSpinner(Context context, AttributeSet attrs,
			int defStyleAttr, int mode) {
		super(context, attrs, defStyleAttr, mode);
	}

	public UsingSheetFormatSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Static, with no constructor arguments, so the fragment manager can recreate it; spinner is
	 * assigned after construction and must be set before onClick runs.
	 */
	@SuppressLint("ValidFragment")
	public static class SheetSizeDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener{
		SeedCounterSettings settings = SeedCounterApplication.settings;		
		UsingSheetFormatSpinner spinner;
		EditText widthEdit;
		EditText heightEdit;
		Button okButton;
		Button cancelButton;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			getDialog().setTitle(R.string.caption_enter_sheet_size);
            // Inflated without a parent; the dialog hosts the returned view.
            View v = inflater.inflate(R.layout.dialog_enter_sheet_size, null);
            
            okButton = (Button)v.findViewById(R.id.btnOk);
            okButton.setOnClickListener(this);
            
            cancelButton = (Button)v.findViewById(R.id.btnCancel);
            cancelButton.setOnClickListener(this);
            
            widthEdit = (EditText)v.findViewById(R.id.etSheetFormatWidth);
            heightEdit = (EditText)v.findViewById(R.id.etSheetFormatHeight);
            
            return v;
		}
		
		@Override
		public void onClick(View v){
			if(v==okButton){
				try{
					// Math.abs turns a negative entry into a positive one, so "-210" becomes 210;
					// empty or non-numeric text throws and goes to the catch.
					double processedWidth = Math.abs(Double.parseDouble(widthEdit.getText().toString()));
					double processedHeight = Math.abs(Double.parseDouble(heightEdit.getText().toString()));
					
					// Values of 1200 and above are limited to 1200
					if(!(processedWidth < 1200.0)){
						processedWidth = 1200.0;
					}
					if(!(processedHeight < 1200.0)){
						processedHeight = 1200.0;
					}
					
					SheetFormat userSheetFormat = SheetFormat.USER;
					userSheetFormat.setSize(new Size(processedHeight,processedWidth));
					settings.setSheetFormat(userSheetFormat);
					
					((TextView) spinner.getSelectedView()).setText(userSheetFormat.toString());
					// The formats list in SheetFormatSelectedListener shares this array, so it
					// sees the new name too.
					spinner.sheetFormatNames[spinner.getSelectedItemPosition()] = userSheetFormat.toString();

				}catch(NumberFormatException e){
					// On a parse failure the setting becomes A4, and the spinner shows A4 too.
					settings.setSheetFormat(SheetFormat.A4);
					// Works because index equals ordinal in sheetFormatNames; the A4 pick is
					// handled by SheetFormatSelectedListener, which stores A4 again.
					spinner.setSelection(SheetFormat.A4.ordinal());
					Toast.makeText(getActivity(), "Error: values were not parsed.", Toast.LENGTH_SHORT).show();
				}
				
				// Runs after both success and parse failure, closing the dialog either way.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.remove(this);
				ft.commit();
			}
			if(v==cancelButton){
				// Goes back to the position held before the user-defined entry was picked; the
				// override then records that entry as the previous one.
				spinner.setSelection(spinner.previousSelection);
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.remove(this);
				ft.commit();
			}
		}
	}
}
