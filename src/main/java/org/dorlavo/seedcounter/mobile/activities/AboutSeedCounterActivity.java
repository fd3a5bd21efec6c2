/*
 * Shows the about layout and an options menu.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import org.dorlavo.seedcounter.R;

/**
 * Screen that only shows the about layout: the app's name and version.
 */
public class AboutSeedCounterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}
}
