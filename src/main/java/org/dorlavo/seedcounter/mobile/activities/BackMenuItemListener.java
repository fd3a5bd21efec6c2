/*
 * Menu click handler that deletes the stored URLs through a short-lived SeedDatabase, closes it,
 * and then triggers back navigation on the owning UrlListActivity. Returning false does not mark
 * the click as consumed.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.view.MenuItem;

import org.dorlavo.seedcounter.mobile.SeedDatabase;

class BackMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final UrlListActivity activity;

	BackMenuItemListener(UrlListActivity activity) {
		this.activity = activity;
	}

	public boolean onMenuItemClick(MenuItem item) {
		SeedDatabase db = new SeedDatabase(activity);
		db.clearUrls();
		db.close();
		activity.onBackPressed();

		return false;
	}

}
