package org.dorlavo.seedcounter.mobile.activities;

import android.content.DialogInterface;

/**
 * Hosts action listener, which defines what to do after user
 * cancels the dialog.
 */
class MainCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    /**
     * Initializes the listener.
     *
     * @param activity the activity, which is associates with the
     *                 cancelable dialog
     */
    MainCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles the dialog cancel action.
     *
     * @param dialogInterface the canceled dialog
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Canceling the dialog, by back press or by touching outside it, finishes the whole main
        // activity.
        activity.finish();
    }
}
