package org.dorlavo.seedcounter.mobile.activities;

import android.view.View;
import android.widget.Toast;

/**
 * On-click listener for the Save results button.
 *
 */
class SaveResultsClickListener implements View.OnClickListener {
    final DetectionActivity activity;

    /**
     * Initializes the on-click listener for the Save results
     * button.
     *
     * @param activity the {@link DetectionActivity} instance, for
     *            which to initialize the listener
     */
    SaveResultsClickListener(DetectionActivity activity) {
        this.activity = activity;
    }

    /**
     * Reacts to click on the Save results button.
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        // Only the calibration purpose shows the toast. Any other purpose, including null, opens
        // the save dialog.
        if (activity.purpose != null && activity.purpose.equals(FrameCaptureActivity.Purpose.CALIBRATION.toString())) {
            Toast.makeText(activity, "Calibration saved.", Toast.LENGTH_SHORT).show();
        } else {
            new DetectionActivity.SaveResultsDialog().show(activity.getFragmentManager(), "SaveResultsDialog");
        }
    }
}
