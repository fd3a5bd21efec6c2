/*
 * Shows the privacy policy layout. The options menu is enabled but nothing is inflated into it.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import org.dorlavo.seedcounter.R;

public class PrivacyPolicy extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

}
