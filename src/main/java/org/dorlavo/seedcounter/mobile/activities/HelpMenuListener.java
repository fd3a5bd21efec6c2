package org.dorlavo.seedcounter.mobile.activities;

import android.content.Intent;
import android.view.MenuItem;

/**
 * The <code>MainActivity</code> class listener for the help-button menu item.
 *
 */
class HelpMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    /**
     * Initializes the listener.
     *
     * @param activity the instance of {@link MainActivity}, which
     *                 starts the <code>HelpActivity</code>
     */
    HelpMenuListener(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * Handles a menu-button click.
     *
     * Triggers the launch of the <code>HelpActivity</code>.
     *
     * @param menuItem the clicked action button
     * @return <code>false</code>
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Starts from the stored context. Returning false leaves the menu click unconsumed, so
        // default item handling may continue.
        activity.startActivity(new Intent(activity.context, HelpActivity.class));

        return false;
    }
}
