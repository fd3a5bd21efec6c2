/*
 * Copies the seek bar position into the calibration activity's threshold when the user lets go of
 * the thumb, then asks the activity to redraw its preview.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.widget.SeekBar;

class CalibrationSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final CalibrationActivity activity;
    CalibrationSeekBarListener(CalibrationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Only the final position counts, because onProgressChanged does nothing, so the preview
        // is refreshed once per drag and not on every move.
        this.activity.threshold = seekBar.getProgress();
        seekBar.setProgress(this.activity.threshold);
        this.activity.refreshPreview();
    }
}
