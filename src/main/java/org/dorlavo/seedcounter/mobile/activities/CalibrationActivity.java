/*
 * Screen for choosing a threshold from 0 to 255 with a SeekBar and a preview image. onCreate loads
 * the stored threshold, wires the seek bar and reset button, and calls refreshPreview.
 * refreshPreview starts a CalibrationThresholdTask thread and blocks the calling thread until a
 * new bitmap is flagged ready, then shows it. onStop writes the bar's progress back to the
 * settings.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

public class CalibrationActivity extends Activity {
	int threshold = 200;
	Bitmap bitmap = null;
	boolean bitmapReady = false;
	ImageView imageView;
	SeekBar thresholdBar;
	private Button defaultButton;



	final void refreshPreview() {		
		Thread task = new Thread(new CalibrationThresholdTask(this));		
		task.start();		
		waitAndShowBitmap();
		
	}

	private void waitAndShowBitmap() {
		// wait until refresh is finished
		synchronized(imageView){
			// Waits on imageView's monitor in one-second slices, so the condition is rechecked
			// even if no notify arrives; the loop ends only when bitmapReady is true and bitmap is
			// non-null.
			while(!bitmapReady || bitmap == null){
				try {
					imageView.wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Set the Image in ImageView

			imageView.setImageBitmap(bitmap);
			// Clearing the flag makes the next refresh wait for a fresh bitmap instead of reusing
			// this one.
			bitmapReady = false;		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibration);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		imageView = (ImageView) findViewById(R.id.ivCalibration);
		thresholdBar = (SeekBar) findViewById(R.id.sbThreshold);
		defaultButton = (Button) findViewById(R.id.btSetToDefaultThresholdParam);
		// Progress runs from 0 to 255, the range stored as the threshold.
		thresholdBar.setMax(255);
		threshold = SeedCounterApplication.settings.getThreshold();
		thresholdBar.setProgress(threshold);
		thresholdBar.setOnSeekBarChangeListener(new CalibrationSeekBarListener(
				this));
		defaultButton.setOnClickListener(new ResetClickListener(this));
		refreshPreview();
	}

	@Override
	public void onStop(){
		super.onStop();
		SeedCounterApplication.settings.setThreshold(thresholdBar.getProgress());
	}

}
