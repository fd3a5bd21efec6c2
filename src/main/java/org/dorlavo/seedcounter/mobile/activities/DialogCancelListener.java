package org.dorlavo.seedcounter.mobile.activities;

import android.content.DialogInterface;

/**
 * Hosts code for reacting to user action of canceling the dialog
 * for label input.
 *
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final DisplayDataActivity activity;

    /**
     * Initializes the cancel listener.
     *
     * @param activity the instance of {@link DisplayDataActivity}
     */
    DialogCancelListener(final DisplayDataActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles the cancel button click.
     *
     * @param dialog the dialog instance
     * @param which the clicked button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Wakes one thread waiting on the labelInput monitor. notify must run while that monitor
        // is held, or it throws IllegalMonitorStateException.
        synchronized (activity.labelInput) {
            activity.labelInput.notify();
        }
        dialog.cancel();
        dialog.dismiss();
    }
}
