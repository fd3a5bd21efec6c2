/*
 * Opens the clicked row's link with an ACTION_VIEW intent, taking the text from the row's
 * urlItemView.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.dorlavo.seedcounter.R;

class UrlItemClickListener implements AdapterView.OnItemClickListener {
	final UrlListActivity activity;

	UrlItemClickListener(UrlListActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		TextView textview = (TextView) view.findViewById(R.id.urlItemView);
		String url = textview.getText().toString();
		// Drops any prefix before the first "http" in the row text; if the text has no "http",
		// indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		url = url.substring(url.indexOf("http"));
		Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(urlIntent);
	}

}
