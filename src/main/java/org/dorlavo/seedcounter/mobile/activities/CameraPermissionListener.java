package org.dorlavo.seedcounter.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

/**
 * The dialog button listener for the "Allow" button on the
 * camera permission request dialog.
 *
 */
class CameraPermissionListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    /**
     * Initializes the listener.
     *
     * @param activity the main activity, which contains dialog,
     *                 requesting the permission
     */
    CameraPermissionListener(MainActivity activity) {
        this.activity = activity;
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
        // The request code comes from permissionIndex for CAMERA, so the result callback can match
        // it. activity.context must be an Activity, or this cast throws.
        android.support.v4.app.ActivityCompat.requestPermissions((Activity) activity.context,
                new String[]{Manifest.permission.CAMERA},
                MainActivity.permissionIndex
                        (Manifest.permission.CAMERA));
    }
}
