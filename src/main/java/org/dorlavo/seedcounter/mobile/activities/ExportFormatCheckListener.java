package org.dorlavo.seedcounter.mobile.activities;

import android.widget.CompoundButton;

/**
 * The {@link CompoundButton} action listener for the
 * checkboxes for selecting export format.
 *
 */
class ExportFormatCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DisplayDataActivity.DataSectionFragment fragment;

    /**
     * Initializes the toggle-button action listener.
     *
     * @param viewFragment the collapsible fragment containing the
     *                     checkbox
     */
    ExportFormatCheckListener(DisplayDataActivity.DataSectionFragment viewFragment) {
        fragment = viewFragment;
    }

    /**
     * Reacts to a change of the checkbox state.
     *
     * The listener passes the new state to the measurement
     * of the fragment.
     *
     * @param compoundButton the clicked toggle button
     * @param checked the status, to which the user has set the button
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Every change, checking or unchecking, is forwarded. The measurement is looked up on each
        // change, so a replaced measurement receives later changes.
        fragment.measurement.setValid(checked);
    }
}
