/*
 * Sets the calibration threshold back to 200, saves it to settings, moves the seek bar to match
 * and redraws the preview.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.view.View;

import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

class ResetClickListener implements View.OnClickListener
{
    final CalibrationActivity activity;
    ResetClickListener(CalibrationActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        // Unlike the seek bar listener, reset writes the value to settings right away.
        this.activity.threshold = 200;
        SeedCounterApplication.settings.setThreshold(this.activity.threshold);
        this.activity.thresholdBar.setProgress(this.activity.threshold);
        this.activity.refreshPreview();
    }
}
