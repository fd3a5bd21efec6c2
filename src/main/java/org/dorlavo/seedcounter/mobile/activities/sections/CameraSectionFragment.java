/*
 * Builds the camera options screen: a flashlight check box, a camera picker and two resolution
 * pickers, all filled from the application-wide settings. The constructor works out
 * resolutionNames once, from the resolution classes that fit a supported picture size.
 * onCreateView then inflates the layout, preselects the stored values and attaches listeners that
 * write each choice back to settings. The seeds and sheet resolution listeners reach into this
 * fragment's package-private settings, resolutionNames and spinners to keep the two resolution
 * choices consistent with each other.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.opencv.core.Size;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.ResolutionClass;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.mobile.SeedCounterSettings;

/**
 * Fragment including camera specific settings
 *
 */
public class CameraSectionFragment extends android.support.v4.app.Fragment {

	/** The flashlight box. */
	private CheckBox flashlightBox;
	
	/** The camera names. */
	private String[] cameraNames = new String[Camera.getNumberOfCameras()];
	
	/** The camera ids. */
	private String[] cameraIds = new String[2];
	
	/** The camera id spinner. */
	private XSpinner cameraIdSpinner;
	
	/** The sheet resolution spinner. */
	XSpinner sheetResolutionSpinner;
	
	/** The seeds resolution spinner. */
	XSpinner seedsResolutionSpinner;

	/** The settings. */
	SeedCounterSettings settings = SeedCounterApplication.settings;

	/** The resolution names. */
	String[] resolutionNames;
	
	/**
	 * Instantiates a new camera section fragment.
	 */
	public CameraSectionFragment(){
		// Runs at construction, so settings must already hold the picture sizes by then.
		List<String> resolutionNames = new LinkedList<String>();
		
		List<Size> supportedSizes = settings.getPictureSizes();
		
		// Keep only resolution classes that fit at least one supported picture size
		for(ResolutionClass rc:ResolutionClass.values()){
			// The labelled break leaves the size loop at the first fitting size, so each class is
			// added at most once, in ResolutionClass.values() order.
			searchLoop:
			for(Size size:supportedSizes){
				if(rc.sizeFits(size)){
					resolutionNames.add(rc.toString());
					break searchLoop;
				}
			}
		}
		// The list is copied to an array because XSpinner.setItems and both resolution listeners
		// index a String[] by spinner position.
		this.resolutionNames = new String[resolutionNames.size()];
		resolutionNames.toArray(this.resolutionNames);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.options_section_camera, container, false);
		
		flashlightBox = (CheckBox)view.findViewById(R.id.chckBxUseCameraFlashlight);
		flashlightBox.setChecked(settings.isUseFlashlight());
		flashlightBox.setOnCheckedChangeListener(new FlashlightToggleListener(this));
		
		cameraIdSpinner = (XSpinner)view.findViewById(R.id.spnUseCameraID);
		
		int cameraId = settings.getCameraId();
		
		// Items follow the map's value order, and CameraIdSelectedListener stores the picked
		// position as the camera id.
		Map<Integer,String> cameraNamesMap = settings.getCameraNames();
		
		String[] cameraNamesArray = new String[cameraNamesMap.size()];
		
		cameraNamesMap.values().toArray(cameraNamesArray);
		
		// setItems selects the stored id as a position, then attaches the listener later, so this
		// preselection is not saved back.
		cameraIdSpinner.setItems(
				cameraNamesArray,
				cameraId,
				"Use camera id:",
				new CameraIdSelectedListener(this));
		
		seedsResolutionSpinner = (XSpinner)view.findViewById(R.id.spnDefaultDetectSeedsResolution);
		
		String seedsResolutionString = settings.getSeedsResolution().toString();
		// indexOf gives -1 when the stored resolution's name is not among the fitting classes.
		int seedsResolutionIndex = Arrays.asList(resolutionNames).indexOf(seedsResolutionString);
		
		seedsResolutionSpinner.setItems(resolutionNames,
				seedsResolutionIndex,
				"Detect seeds resolution",
				new SeedsResolutionSelectedListener(this));
		
		// The sheet spinner is filled after the seeds spinner; both share the same resolutionNames
		// array and index it the same way.
		sheetResolutionSpinner = (XSpinner)view.findViewById(R.id.spnDefaultDetectSheetResolution);
		
		String sheetResolutionString = settings.getSheetResolution().toString();
		int sheetResolutionIndex = Arrays.asList(resolutionNames).indexOf(sheetResolutionString);
		
		sheetResolutionSpinner.setItems(resolutionNames,
				sheetResolutionIndex,
				"Detect sheet resolution",
				new SheetResolutionSelectedListener(this));
	
		return view;
	}
}
