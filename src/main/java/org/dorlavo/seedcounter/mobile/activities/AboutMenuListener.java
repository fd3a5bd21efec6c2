package org.dorlavo.seedcounter.mobile.activities;

import android.content.Intent;
import android.view.MenuItem;

/**
 * The <code>MainActivity</code> class listener for about-button menu item.
 *
 */
class AboutMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    /**
     * Initializes the listener.
     *
     * @param activity the instance of {@link MainActivity}, which
     *                 starts the <code>AboutSeedCounterActivity</code>
     */
    AboutMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles a menu-button click.
     *
     * Triggers the launch of the <code>AboutSeedCounterActivity</code>.
     *
     * @param menuItem the clicked action button
     * @return <code>false</code>
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Starts from the stored context. Returning false leaves the click unconsumed, so default
        // handling of the item may still run.
        activity.startActivity(new Intent(activity.context, AboutSeedCounterActivity.class));

        return false;
    }
}
