package org.dorlavo.seedcounter.mobile.activities;

import android.content.Intent;
import android.view.MenuItem;

/**
 * The <code>DisplayDataActivity</code> listener for the Manage
 * URL list menu button.
 */
class UrlListMenuListener implements MenuItem.OnMenuItemClickListener {
    final DisplayDataActivity activity;

    /**
     * Initializes the listener.
     *
     * @param activity the activity, which launches the
     *                 <code>UrlListActivity</code>
     */
    UrlListMenuListener(DisplayDataActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles a menu-button click.
     *
     * Launches the menu activity to allow users for managing
     * the URL list.
     *
     * @param menuItem the clicked action button
     * @return <code>false</code>
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Starts UrlListActivity on top of this activity. Returning false leaves the menu click
        // unconsumed, so default handling of the item may still run.
        activity.startActivity(new Intent(activity, UrlListActivity.class));

        return false;
    }
}
