package org.dorlavo.seedcounter.mobile.activities;

import android.content.Intent;
import android.view.MenuItem;

/**
 * The <code>MainActivity</code> class listener for the privacy-policy menu item.
 *
 */
class PrivacyMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    /**
     * Initializes the listener.
     *
     * @param activity the instance of {@link MainActivity}, which
     *                 starts the <code>PrivacyPolicy</code>
     */
    PrivacyMenuListener(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * Handles a menu-button click.
     *
     * Triggers the launch of the <code>PrivacyPolicy</code>.
     *
     * @param menuItem the clicked action button
     * @return <code>false</code>
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Starts from the stored context. Returning false leaves the click unconsumed, so default
        // handling of the menu item may still run.
        activity.startActivity(new Intent(activity.context, PrivacyPolicy.class));

        return false;
    }
}
