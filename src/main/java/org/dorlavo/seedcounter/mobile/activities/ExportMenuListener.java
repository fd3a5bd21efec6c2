package org.dorlavo.seedcounter.mobile.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MenuItem;

/**
 * Hosts the action listener for the Export menu button.
 *
 */
class ExportMenuListener implements MenuItem.OnMenuItemClickListener {
    final DisplayDataActivity activity;
    /**
     * PermissionRequestListener casts this context to Activity, so it must be one.
     */
    final Context context;

    /**
     * Initializes the global files-export action listener.
     *
     * @param activity the {@link DisplayDataActivity} instance,
     *                 associated with the action listener
     * @param context the context for the dialog
     */
    ExportMenuListener(final DisplayDataActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Asks for the external storage permission if it is missing,
     * otherwise shows the dialog for export format selection.
     *
     * @param menuItem the clicked action button
     * @return <code>false</code>
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int hasWriteExternalStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any status other than granted leads to the explanation dialog, and the permission
        // request happens only if the user taps Allow. The export dialog opens only when the
        // permission is already held.
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(context)
                    .setMessage("This app needs permission to read/write external storage")
                    .setPositiveButton("Allow", new PermissionRequestListener(this))
                    .show();
        } else {
            new DisplayDataActivity.ExportDataDialog().show(activity.getSupportFragmentManager(),
                    "ExportDataToFormatDialog");
        }

        return false;
    }
}
