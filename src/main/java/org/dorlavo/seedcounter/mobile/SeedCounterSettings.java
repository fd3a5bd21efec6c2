/*
 * Holds the app's seed-detection and camera settings and mirrors each one in SharedPreferences.
 * The constructor labels the device cameras, then loadPreferences restores stored values. When the
 * stored config version differs or a stored resolution throws ResolutionException, initDefaults
 * picks the back camera and default resolutions, and savePreferences writes everything back.
 * Restoring or defaulting resolutions opens a camera to read its supported picture sizes, which
 * feed a SheetSizeSelector that maps resolution classes onto real sizes. Each setter writes only
 * its own key and commits at once, and only when the value changes.
 */
package org.dorlavo.seedcounter.mobile;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;

import app.measure.SheetFormat;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SeedCounterSettings {
	private SharedPreferences preferences;

	/**
	 * Maps a camera index to a label such as "0: Facing back", filled once in the constructor for
	 * every camera the device reports.
	 */
	private Map<Integer, String> 	cameraNames = new HashMap<Integer, String>();
	/**
	 * Supported picture sizes of the opened camera; appended to each time sizes are read, and
	 * passed by reference to sizeSelector.
	 */
	private List<org.opencv.core.Size>	pictureSizes = new LinkedList<org.opencv.core.Size>();

	/**
	 * Default true here, but applyStoredResolutions replaces it with the stored value, or with
	 * false when the key is absent.
	 */
	private boolean			useFlashlight = true;
	private boolean 		saveResultImages = false;
	private boolean			useWatershed = false;
	private int				watershedSensitivity = 50;
	private boolean			useWhiteBalance = false;
	private String			wbCalibParam = "";
	private SheetFormat 	sheetFormat = SheetFormat.A4; 
	private boolean			useDelayCalculation = false;
	private boolean			useStatObjClassification = false;
	/**
	 * Persisted under the key rejectionObjPercentage, which differs from the field name.
	 */
	private int				rejectionPercentage = 10;
	private float			trashAreaFactor = 0.5f;
	private float			touchingAreaFactor = 2.0f;

	private int				threshold = 200;

	/**
	 * Set by initCameraSizes or applyStoredResolutions; both must be non-null before
	 * savePreferences, which dereferences them.
	 */
	private CalibratedSize	sheetResolution, seedsResolution;
	private int				cameraId;

	/**
	 * Built from the external storage root at construction; nothing here creates the directory.
	 */
	private File			storageDir = new File(Environment.getExternalStorageDirectory(), "seedcounter/");
	private File			savedImagesDir = new File(storageDir, "savedImages/");

	private SheetSizeSelector 	sizeSelector;

	private URL 			postUrl;
	private boolean			newSheetSearch = false;

	/**
	 * Static, so these two lengths are shared by every instance and carry over to a new
	 * SeedCounterSettings; loadPreferences and the setters write the class fields.
	 */
	private static float	minSeedLength = 3.0f;
	private static float	maxSeedLength = 14.0f;
	/**
	 * Stored under configVersion; a stored value that differs, or none (read as empty), makes
	 * loadPreferences reject the whole stored set.
	 */
	private static String	configVersion = "2.0";


	/**
	 * Camera labels are built before preferences are read; if loading fails, defaults are computed
	 * and persisted at once, so the next start loads them. MalformedURLException can come only
	 * from building postUrl.
	 */
	public SeedCounterSettings(SharedPreferences pr) throws MalformedURLException {
		
		preferences = pr;
		// Index i is the same id that Camera.getCameraInfo and Camera.open take.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo cam = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cam);
			String camName;
			switch(cam.facing) {
			case Camera.CameraInfo.CAMERA_FACING_BACK:
				camName = "Facing back";
				break;
			case Camera.CameraInfo.CAMERA_FACING_FRONT:
				camName = "Facing front";
				break;
			default:
				camName = "Other";
				break;
			}
			cameraNames.put(i, i + ": " + camName);
		}

		this.postUrl = new URL("http://server.example/cgi-bin/seedcounter/post.pl");
		if(!loadPreferences()) {
			initDefaults();
			savePreferences();
		}
	}

	/**
	 * Opens the camera at cameraId to read its picture sizes and rebuilds sizeSelector over them.
	 * Seeds resolution becomes class Mpx_1_3 resolved against those sizes. Sheet resolution
	 * becomes Mpx_0_3 with that class's own nominal size, not matched against the camera list.
	 */
	private void initCameraSizes() {
		Camera cam = Camera.open(cameraId);
		for (Camera.Size size: cam.getParameters().getSupportedPictureSizes())
			pictureSizes.add(new org.opencv.core.Size(size.width, size.height));
		// Released right after reading parameters, because Camera.open fails while another client
		// holds the camera.
		cam.release();

		sizeSelector = new SheetSizeSelector(pictureSizes);
		try {
			seedsResolution = sizeSelector.resolveFormat(ResolutionClass.Mpx_1_3);
			sheetResolution = new CalibratedSize(ResolutionClass.Mpx_0_3, ResolutionClass.Mpx_0_3.getSize());
		}
		catch (ResolutionException e) 
		{
			// Rethrown unchecked with only the message, so construction fails instead of leaving a
			// resolution null.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Only camera and resolutions get defaults here; the other fields keep their initializer
	 * values.
	 */
	private void initDefaults() {
		detectCameraAndInit();
	}

	/**
	 * Returns false with nothing changed when the version key mismatches. Returns false after a
	 * partial change when a stored resolution throws ResolutionException, since the camera and
	 * resolution step runs before the scalar values are read.
	 */
	private boolean loadPreferences() {
		try {
			String vers = preferences.getString("configVersion", "");
			if (!configVersion.equals(vers)) {
				return false;
			}

			// Falls back to camera 0 when no id is stored.
			int useCameraID = preferences.getInt("useCameraID", 0);
			String defaultDetectSheetResolution = preferences.getString("defaultDetectSheetResolution", null);
			String defaultDetectSeedsResolution = preferences.getString("defaultDetectSeedsResolution", null);
			applyStoredResolutions(useCameraID, defaultDetectSheetResolution, defaultDetectSeedsResolution);
			// Assigned only after both resolutions resolve, so a failure leaves the previous id in
			// place.
			cameraId = useCameraID;

			// Defaults here match the field initializers, so absent keys reproduce the built-in
			// values.
			minSeedLength = preferences.getFloat("minSeedLength", 3.0f);
			maxSeedLength = preferences.getFloat("maxSeedLength", 14.0f);
			// Key is toSaveResultImages; savePreferences and setSaveResultImages use the same key.
			saveResultImages = preferences.getBoolean("toSaveResultImages", false);
			useWatershed = preferences.getBoolean("useWatershed", false);
			// Key is spelled watershedSensivity; savePreferences and setWatershedSensitivity use
			// the same spelling, and all three must stay in step.
			watershedSensitivity = preferences.getInt("watershedSensivity", 50);
			useWhiteBalance = preferences.getBoolean("useWhiteBalance", false);
			// Null default, unlike the empty-string initializer, so a missing key yields null.
			wbCalibParam = preferences.getString("wbCalibParam", null);

			useDelayCalculation = preferences.getBoolean("useDelayCalculation", false);
			useStatObjClassification = preferences.getBoolean("useStatObjClassification", false);
			rejectionPercentage = preferences.getInt("rejectionObjPercentage", 10);

			trashAreaFactor = preferences.getFloat("trashAreaFactor", 0.5f);
			touchingAreaFactor  = preferences.getFloat("touchingAreaFactor", 2.0f);

			newSheetSearch = preferences.getBoolean("newSheetSearch", false);

			threshold = preferences.getInt("threshold", 200);

			// When no format is stored, the current sheetFormat, A4 from the initializer, is kept.
			String sheetFormatStr = preferences.getString("usingSheetFormat", null);
			if(sheetFormatStr != null) 
				sheetFormat = SheetFormat.fromString(sheetFormatStr);

		} catch (ResolutionException ge) {
			return false;
		}

		return true;
	}

	/**
	 * Writes every persisted field, including configVersion so the next loadPreferences accepts
	 * the set; both resolutions must already be set. commit writes synchronously before returning.
	 */
	private boolean savePreferences() {
		SharedPreferences.Editor ed = preferences.edit();

		ed.putString("configVersion", configVersion);

		ed.putInt("useCameraID", cameraId);
		// Stored as the interval's string form; applyStoredResolutions reads it back either as WxH
		// digits or as a ResolutionClass name.
		ed.putString("defaultDetectSheetResolution", sheetResolution.getInterval().toString());
		ed.putString("defaultDetectSeedsResolution", seedsResolution.getInterval().toString());
		ed.putBoolean("useCameraFlashlight", useFlashlight);

		ed.putFloat("minSeedLength", minSeedLength);
		ed.putFloat("maxSeedLength", maxSeedLength);
		ed.putBoolean("toSaveResultImages", saveResultImages);
		ed.putBoolean("useWatershed", useWatershed);
		ed.putInt("watershedSensivity", watershedSensitivity);
		ed.putBoolean("useWhiteBalance", useWhiteBalance);
		ed.putString("wbCalibParam", wbCalibParam);
		// Written with toString and read back through SheetFormat.fromString.
		ed.putString("usingSheetFormat", sheetFormat.toString());
		ed.putBoolean("useDelayCalculation", useDelayCalculation);
		ed.putBoolean("useStatObjClassification", useStatObjClassification);
		ed.putInt("rejectionObjPercentage", rejectionPercentage);

		ed.putFloat("trashAreaFactor", trashAreaFactor);
		ed.putFloat("touchingAreaFactor", touchingAreaFactor);

		ed.putBoolean("newSheetSearch", newSheetSearch);

		ed.putInt("threshold", threshold);

		ed.commit();
		return true;
	}

	/**
	 * Reads the camera's supported sizes into pictureSizes and a new sizeSelector, then rebuilds
	 * both resolutions from their stored names. If either name is missing, both are recomputed by
	 * initCameraSizes instead.
	 */
	private void applyStoredResolutions(int defaultCameraID,
			String sheetResolutionName,
			String seedsResolutionName) throws ResolutionException {

		Camera.CameraInfo cam = new Camera.CameraInfo();
		Camera.getCameraInfo(defaultCameraID, cam);
		// The flashlight flag is read here rather than in loadPreferences, defaulting to false.
		useFlashlight = preferences.getBoolean("useCameraFlashlight", false);

		Camera camera = Camera.open(defaultCameraID);
		for (Camera.Size size: camera.getParameters().getSupportedPictureSizes())
			pictureSizes.add(new org.opencv.core.Size(size.width, size.height));
		camera.release();
		sizeSelector = new SheetSizeSelector(pictureSizes);

		if(sheetResolutionName != null && 
				seedsResolutionName != null) { 

			// A name like 640x480 splits at the x into width 640 and height 480, kept exactly,
			// with the class ResolutionClass.forPixelCount picks for them. Any other text is taken
			// as a class name and resolved against the camera sizes.
			if(sheetResolutionName.matches("\\d+x\\d+")) {
				int xIndex = sheetResolutionName.indexOf("x");
				int width = Integer.parseInt(sheetResolutionName.substring(0, xIndex));
				int height = Integer.parseInt(
						sheetResolutionName.substring(xIndex + 1));
				sheetResolution = new CalibratedSize(ResolutionClass.forPixelCount(width, height),
						new org.opencv.core.Size(width, height));
			} else {
				sheetResolution = sizeSelector.resolveFormat(ResolutionClass.fromString(sheetResolutionName));
			}

			// Same parsing as for the sheet resolution.
			if(seedsResolutionName.matches("\\d+x\\d+")) {
				int xIndex = seedsResolutionName.indexOf("x");
				int width = Integer.parseInt(seedsResolutionName.substring(0, xIndex));
				int height = Integer.parseInt(
						seedsResolutionName.substring(xIndex + 1));
				seedsResolution = new CalibratedSize(ResolutionClass.forPixelCount(width, height),
						new org.opencv.core.Size(width, height));
			} else {
				seedsResolution = sizeSelector.resolveFormat(ResolutionClass.fromString(seedsResolutionName));
			}		
		} else {
			// A missing name for either resolution resets both to their defaults.
			initCameraSizes();
		}
	}

	/**
	 * Scans every camera and keeps the last back-facing index; if there is none, cameraId keeps
	 * its current value.
	 */
	private void findBackFacingCamera() {
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo cam = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cam);
			if (cam.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				cameraId = i;
		}
	}

	/**
	 * Order matters: initCameraSizes opens the camera at cameraId, so the back camera has to be
	 * chosen first.
	 */
	private void detectCameraAndInit() {
		findBackFacingCamera();
		initCameraSizes();
	}

	/**
	 * Returns the live map, so changes made by callers alter the stored labels.
	 */
	public Map<Integer, String> getCameraNames() {
		return cameraNames;
	}

	/**
	 * Setters here share one pattern: assign the field, then commit only that key, skipping both
	 * when the value is unchanged. This one writes the static field, so every instance sees it.
	 */
	public void setMaxSeedLength(float maxSeedLength) {
		if(SeedCounterSettings.maxSeedLength != maxSeedLength) {
			SeedCounterSettings.maxSeedLength = maxSeedLength;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putFloat("maxSeedLength", maxSeedLength);
			ed.commit();
		}
	}

	public void setRejectionPercentage(int rejectionPercentage) {
		if(this.rejectionPercentage != rejectionPercentage) {
			this.rejectionPercentage = rejectionPercentage;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putInt("rejectionObjPercentage", rejectionPercentage);
			ed.commit();
		}
	}

	public void setSheetFormat(SheetFormat sheetFormat) {
		if(this.sheetFormat != sheetFormat) {
			this.sheetFormat = sheetFormat;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("usingSheetFormat", sheetFormat.toString());
			ed.commit();
		}
	}

	public void setWbCalibParam(String wbCalibParam) {
		if(this.wbCalibParam != wbCalibParam) {
			this.wbCalibParam = wbCalibParam;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("wbCalibParam", wbCalibParam);
			ed.commit();
		}
	}

	public void setSeedsResolution(CalibratedSize seedsResolution) {
		if(this.seedsResolution != seedsResolution) {
			this.seedsResolution = seedsResolution;
			SharedPreferences.Editor ed = preferences.edit();
			// The string written here is what applyStoredResolutions later parses as WxH digits or
			// as a class name.
			ed.putString("defaultDetectSeedsResolution", seedsResolution.toString());
			ed.commit();
		}
	}

	public void setNewSheetSearch(boolean newSheetSearch) {
		if(this.newSheetSearch != newSheetSearch) {
			this.newSheetSearch = newSheetSearch;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("newSheetSearch", newSheetSearch);
			ed.commit();
		}
	}

	public SheetSizeSelector getSizeSelector() {
		return sizeSelector;
	}

	/**
	 * Writes the static field shared by all instances.
	 */
	public void setMinSeedLength(float minSeedLength) {
		if(SeedCounterSettings.minSeedLength != minSeedLength) {
			SeedCounterSettings.minSeedLength = minSeedLength;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putFloat("minSeedLength", minSeedLength);
			ed.commit();
		}
	}

	public void setThreshold(int threshold) {
		if(this.threshold != threshold) {
			this.threshold = threshold;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putInt("threshold", threshold);
			ed.commit();
		}
	}

	public void setSheetResolution(CalibratedSize sheetResolution) {
		if(this.sheetResolution != sheetResolution) {
			this.sheetResolution = sheetResolution;
			SharedPreferences.Editor ed = preferences.edit();
			// Same storage form and later parsing as in setSeedsResolution.
			ed.putString("defaultDetectSheetResolution", sheetResolution.toString());
			ed.commit();
		}
	}

	public void setSaveResultImages(boolean saveResultImages) {
		if(this.saveResultImages != saveResultImages) {
			this.saveResultImages = saveResultImages;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("toSaveResultImages", saveResultImages);
			ed.commit();
		}
	}

	public File getStorageDir() {
		return storageDir;
	}

	public void setTouchingAreaFactor(float touchingAreaFactor) {
		if(this.touchingAreaFactor != touchingAreaFactor) {
			this.touchingAreaFactor = touchingAreaFactor;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putFloat("touchingAreaFactor", touchingAreaFactor);
			ed.commit();
		}
	}

	/**
	 * Only the id and its key change; pictureSizes, sizeSelector and both resolutions stay as read
	 * from the earlier camera until the next load.
	 */
	public void setCameraId(int cameraId) {
		if(this.cameraId != cameraId) {
			this.cameraId = cameraId;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putInt("useCameraID", cameraId);
			ed.commit();
		}
	}

	/**
	 * Written under useCameraFlashlight, the key applyStoredResolutions reads.
	 */
	public void setUseFlashlight(boolean useFlashlight) {
		if(this.useFlashlight != useFlashlight) {
			this.useFlashlight = useFlashlight;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("useCameraFlashlight", useFlashlight);
			ed.commit();
		}
	}

	public CalibratedSize getSeedsResolution() {
		return seedsResolution;
	}

	public void setTrashAreaFactor(float trashAreaFactor) {
		if(this.trashAreaFactor != trashAreaFactor) {
			this.trashAreaFactor = trashAreaFactor;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putFloat("trashAreaFactor", trashAreaFactor);
			ed.commit();
		}
	}

	public void setWatershedSensitivity(int watershedSensitivity) {
		if(this.watershedSensitivity != watershedSensitivity) {
			this.watershedSensitivity = watershedSensitivity;
			SharedPreferences.Editor ed = preferences.edit();
			// Uses the watershedSensivity key spelling shared with loading and saving.
			ed.putInt("watershedSensivity", watershedSensitivity);
			ed.commit();
		}
	}

	public void setUseDelayCalculation(boolean useDelayCalculation) {
		if(this.useDelayCalculation != useDelayCalculation) {
			this.useDelayCalculation = useDelayCalculation;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("useDelayCalculation", useDelayCalculation);
			ed.commit();
		}
	}

	public CalibratedSize getSheetResolution() {
		return sheetResolution;
	}

	public void setUseStatObjClassification(boolean useStatObjClassification) {
		if(this.useStatObjClassification != useStatObjClassification) {
			this.useStatObjClassification = useStatObjClassification;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("useStatObjClassification", useStatObjClassification);
			ed.commit();
		}
	}

	public float getMaxSeedLength() {
		return maxSeedLength;
	}

	public void setUseWatershed(boolean useWatershed) {
		if(this.useWatershed != useWatershed) {
			this.useWatershed = useWatershed;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("useWatershed", useWatershed);
			ed.commit();
		}
	}

	public float getMinSeedLength() {
		return minSeedLength;
	}

	public void setUseWhiteBalance(boolean useWhiteBalance) {
		if(this.useWhiteBalance != useWhiteBalance) {
			this.useWhiteBalance = useWhiteBalance;
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("useWhiteBalance", useWhiteBalance);
			ed.commit();
		}
	}

	public boolean isNewSheetSearch() {
		return newSheetSearch;
	}

	public int getRejectionPercentage() {
		return rejectionPercentage;
	}

	public File getSavedImagesDir() {
		return savedImagesDir;
	}

	/**
	 * Returns the live list that sizeSelector also reads, so changes to it reach the selector's
	 * lookups.
	 */
	public List<org.opencv.core.Size> getPictureSizes() {
		return pictureSizes;
	}

	public int getThreshold() {
		return threshold;
	}

	public float getTouchingAreaFactor() {
		return touchingAreaFactor;
	}

	public float getTrashAreaFactor() {
		return trashAreaFactor;
	}

	public boolean isUseFlashlight() {
		return useFlashlight;
	}

	public int getCameraId() {
		return cameraId;
	}

	public boolean isUseDelayCalculation() {
		return useDelayCalculation;
	}

	public boolean isUseStatObjClassification() {
		return useStatObjClassification;
	}

	public boolean isUseWatershed() {
		return useWatershed;
	}

	public boolean isUseWhiteBalance() {
		return useWhiteBalance;
	}

	public SheetFormat getSheetFormat() {
		return sheetFormat;
	}

	public int getWatershedSensitivity() {
		return watershedSensitivity;
	}

	public String getWbCalibParam() {
		return wbCalibParam;
	}

	public boolean isSaveResultImages() {
		return saveResultImages;
	}

}
