package org.dorlavo.seedcounter.mobile.activities;

import android.view.MenuItem;

/**
 * The {@link DisplayDataActivity} action listener for the
 * Delete data menu button.
 *
 */
class DeleteDataMenuListener implements MenuItem.OnMenuItemClickListener {
    final DisplayDataActivity activity;

    /**
     * Initializes the class.
     *
     * @param activity the {@link DisplayDataActivity} instance,
     *                 which contains the action listener
     */
    DeleteDataMenuListener(DisplayDataActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles the menu-button click.
     *
     * Initializes and shows the dialog for deleting data.
     *
     * @param menuItem the clicked action button
     * @return <code>false</code>
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // This only shows the delete dialog; nothing is deleted here. Returning false leaves the
        // menu click unconsumed.
        new DisplayDataActivity.DeleteDataDialog().show(activity.getSupportFragmentManager(),
                "DeleteDataDialog");

        return false;
    }
}
