package org.dorlavo.seedcounter.mobile.activities.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.mobile.SeedCounterSettings;

/**
 * Fragment including algorithm specific settings
 *
 */
public class AlgorithmSectionFragment extends android.support.v4.app.Fragment{
	
	/** maximum value of watershed sensitivity */
	final static int MAX_SENSITIVITY = 100;

	/** Saves the entered values to the settings */
	@Override
	public void onPause() {
		// Writes every field to settings in one pass.
		super.onPause();
		settings.setSaveResultImages(saveResultImagesBox.isChecked());
		settings.setUseWatershed(watershedBox.isChecked());
		// An empty or unreadable sensitivity, rejection or factor field keeps its stored value.
		// Only the seed lengths fall back to defaults.
		settings.setWatershedSensitivity((int) parsed(watershedSensitivityEdit, settings.getWatershedSensitivity()));
		settings.setUseStatObjClassification(statClassificationBox.isChecked());
		
		// Both fields are replaced before being read, so the values parsed below become the
		// defaults 3.0 and 14.0.
		if(isSeedLengthInvalid()){
			minSeedLengthEdit.setText(Float.toString(3.0F));
			maxSeedLengthEdit.setText(Float.toString(14.0F));
			Toast.makeText(getContext(), "Min/max seed lengths are not valid. Default values are set.", Toast.LENGTH_LONG).show();

		}
		
		settings.setMinSeedLength(Float.parseFloat(minSeedLengthEdit.getText().toString()));
		settings.setMaxSeedLength(Float.parseFloat(maxSeedLengthEdit.getText().toString()));
		
		settings.setRejectionPercentage((int) parsed(rejectionPercentageEdit, settings.getRejectionPercentage()));			
		settings.setTrashAreaFactor(parsed(trashAreaFactorEdit, settings.getTrashAreaFactor()));
		settings.setTouchingAreaFactor(parsed(touchingAreaFactorEdit, settings.getTouchingAreaFactor()));
		
		settings.setNewSheetSearch(calibratedBinarizationBox.isChecked());
	}

	/**
	 * The number in the field, or stored when the field is empty or holds no number
	 */
	private static float parsed(EditText field, float stored){
		try{
			return Float.parseFloat(field.getText().toString());
		}catch(NumberFormatException e){
			return stored;
		}
	}

	/**
	 * Checks if the seed lengths are invalid
	 * @return true if a value is empty or min > max
	 */
	private boolean isSeedLengthInvalid(){
		
		String maxSeedLength = maxSeedLengthEdit.getText().toString();
		String minSeedLength = minSeedLengthEdit.getText().toString();
		// Empty text counts as invalid before any parse. Equal values pass, so min 5.0 with max
		// 5.0 is valid, while min 6.0 with max 5.0 is not.
		if(minSeedLength.isEmpty() || maxSeedLength.isEmpty()){
			return true;
		}
		else{
			float maxLength = Float.parseFloat(maxSeedLength);
			float minLength = Float.parseFloat(minSeedLength);
			return minLength > maxLength;
		}

	}
	
	/** The save result images box. */
	private CheckBox saveResultImagesBox;
	
	/** The watershed box. */
	private CheckBox watershedBox;
	
	/** The watershed sensitivity edit. */
	EditText watershedSensitivityEdit;
	
	/** The watershed seek bar. */
	SeekBar watershedSeekBar;
	
	/** The min seed length edit. */
	private EditText minSeedLengthEdit;
	
	/** The max seed length edit. */
	private EditText maxSeedLengthEdit;
	
	/** The stat classification box. */
	private CheckBox statClassificationBox;
	
	/** The trash area factor edit. */
	EditText trashAreaFactorEdit;
	
	/** The rejection percentage edit. */
	EditText rejectionPercentageEdit;
	
	/** The touching area factor edit. */
	EditText touchingAreaFactorEdit;
	
	/** The calibrated binarization box. */
	private CheckBox calibratedBinarizationBox;

	/**
	 * Update value of min seed length. It's set to be less or equal to maxSeedLength
	 */
	final void clampMinSeedLength(){
		String maxSeedLengthString = maxSeedLengthEdit.getText().toString();
		// Skipped while max is empty. Otherwise min is parsed as well, so it must hold a number.
		if(maxSeedLengthString.isEmpty() == false){
			float maxSeedLength = Float.parseFloat(maxSeedLengthString);
			float minSeedLength = Float.parseFloat(minSeedLengthEdit.getText().toString());
			// For example, min 9.5 with max 7.0 rewrites min to "7.0".
			if(minSeedLength > maxSeedLength){
				minSeedLengthEdit.setText(Float.toString(maxSeedLength));
			}
		}
	}
	
	/**
	 * Update value of max seed length. It's set to be greater or equal to minSeedLength
	 */
	final void clampMaxSeedLength(){
		String minSeedLengthString = minSeedLengthEdit.getText().toString();
		// Skipped while min is empty. Otherwise max is parsed as well, so it must hold a number.
		if(minSeedLengthString.isEmpty() == false){
			float minSeedLength = Float.parseFloat(minSeedLengthString);
			float maxSeedLength = Float.parseFloat(maxSeedLengthEdit.getText().toString());
			// For example, min 9.5 with max 7.0 rewrites max to "9.5".
			if(maxSeedLength < minSeedLength){
				maxSeedLengthEdit.setText(Float.toString(minSeedLength));
			}
		}
	}
	
	/** The settings. */
	private SeedCounterSettings settings;

	/** Fragment initialization */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before anything reads settings in this method.
		settings = SeedCounterApplication.settings;
		View view = inflater.inflate(R.layout.options_section_algoritm, container,	false);
		
		((UsingSheetFormatSpinner)view.findViewById(R.id.spnUsingSheetFormat)).setDialog(getFragmentManager());
		
		saveResultImagesBox = (CheckBox) view.findViewById(R.id.chbxSaveResultImages);
		watershedBox = (CheckBox) view.findViewById(R.id.chckBxUseWatershed);
		watershedSensitivityEdit = (EditText) view.findViewById(R.id.etWatershedSensivity);
		watershedSeekBar = (SeekBar)view.findViewById(R.id.sbWatershedSensivity);
		
		// Both length fields must be bound before the clamp listeners below can run.
		minSeedLengthEdit = (EditText)view.findViewById(R.id.minSeedLength);
		maxSeedLengthEdit = (EditText)view.findViewById(R.id.maxSeedLength);
		
		statClassificationBox = (CheckBox) view.findViewById(R.id.chbxUseStatObjClassification);
		rejectionPercentageEdit = (EditText) view.findViewById(R.id.rejectionObjPercentage);
		trashAreaFactorEdit = (EditText) view.findViewById(R.id.etTrashAreaFactor);
		touchingAreaFactorEdit = (EditText) view.findViewById(R.id.etTouchingAreaFactor);
		
		calibratedBinarizationBox = (CheckBox) view.findViewById(R.id.chbxUseCalibratedBinarizationForSheetDetection);
		
		// Load current settings
		saveResultImagesBox.setChecked(settings.isSaveResultImages());
		watershedBox.setChecked(settings.isUseWatershed());
		watershedSensitivityEdit.setText(Integer.toString(settings.getWatershedSensitivity()));
		watershedSeekBar.setProgress(settings.getWatershedSensitivity());
		minSeedLengthEdit.setText(Float.toString(settings.getMinSeedLength()));
		maxSeedLengthEdit.setText(Float.toString(settings.getMaxSeedLength()));
		statClassificationBox.setChecked(settings.isUseStatObjClassification());
		rejectionPercentageEdit.setText(Integer.toString(settings.getRejectionPercentage()));
		trashAreaFactorEdit.setText(Float.toString(settings.getTrashAreaFactor()));
		touchingAreaFactorEdit.setText(Float.toString(settings.getTouchingAreaFactor()));
		calibratedBinarizationBox.setChecked(settings.isNewSheetSearch());
				
		// Enabled states are copied from the checkboxes here, because the toggle listeners
		// attached below only react to later changes.
		watershedSensitivityEdit.setEnabled(watershedBox.isChecked());
		watershedSeekBar.setEnabled(watershedBox.isChecked());
		
		rejectionPercentageEdit.setEnabled(statClassificationBox.isChecked());
		trashAreaFactorEdit.setEnabled(statClassificationBox.isChecked());
		touchingAreaFactorEdit.setEnabled(statClassificationBox.isChecked());
		
		// Listeners are attached after the settings are loaded, so filling the fields does not
		// trigger them. Otherwise, for example, a checked save box would show the permission
		// prompt.
		saveResultImagesBox.setOnCheckedChangeListener(new StoragePermissionListener(this));
		watershedBox.setOnCheckedChangeListener(new WatershedToggleListener(this));
		watershedSensitivityEdit.addTextChangedListener(new WatershedTextWatcher(this));
		watershedSeekBar.setOnSeekBarChangeListener(new WatershedSeekBarListener(this));
		
		minSeedLengthEdit.setOnEditorActionListener(new MinSeedLengthEditorListener(this));
		minSeedLengthEdit.setOnFocusChangeListener(new MinSeedLengthFocusListener(this));
		
		maxSeedLengthEdit.setOnEditorActionListener(new MaxSeedLengthEditorListener(this));
		maxSeedLengthEdit.setOnFocusChangeListener(new MaxSeedLengthFocusListener(this));
		
		statClassificationBox.setOnCheckedChangeListener(new StatClassificationToggleListener(this));
		
		return view;
	}
	
	/**
	 * Uncheck saveResultImages checkbox
	 */
	public void uncheckSaveResultImages() {
		// Triggers StoragePermissionListener, which prompts again only if access is still missing.
		saveResultImagesBox.setChecked(false);
	}
}
