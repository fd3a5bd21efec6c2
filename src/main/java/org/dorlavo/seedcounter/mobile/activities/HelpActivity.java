/*
 * Shows the help layout and makes its PDF_URL text view follow links when tapped. The options menu
 * is enabled but left empty.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.widget.TextView;

import org.dorlavo.seedcounter.R;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
	    TextView linkTextView = (TextView) findViewById(R.id.PDF_URL);
	    // Without LinkMovementMethod, links in the text would be shown but would not respond to
	    // taps.
	    linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
	    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
