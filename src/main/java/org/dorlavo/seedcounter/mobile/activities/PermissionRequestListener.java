package org.dorlavo.seedcounter.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

/**
 * The dialog button listener for the "Allow" button on the
 * permission request dialog in {@link DisplayDataActivity}
 *
 */
class PermissionRequestListener implements android.content.DialogInterface.OnClickListener {
    final ExportMenuListener owner;

    /**
     * Initializes the listener.
     *
     * @param owner an instance of {@link ExportMenuListener},
     *              which created this permission request
     */
    PermissionRequestListener(ExportMenuListener owner) {
        this.owner = owner;
    }

    /**
     * Reacts to the dialog button click.
     *
     * Requests the appropriate permissions after the user clicks
     * on the "Allow" button.
     *
     * @param dialogInterface the dialog interface, through which
     *                        user interacts with the dialog
     * @param which the button user has clicked
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the write-external-storage permission is requested, with request code 1, which the
        // permission result callback receives. owner.context must be an Activity, or this cast
        // throws.
        android.support.v4.app.ActivityCompat.requestPermissions((Activity) owner.context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }
}
