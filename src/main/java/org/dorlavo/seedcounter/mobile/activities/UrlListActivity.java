/*
 * Shows the URLs stored in SeedDatabase as a list with one url_list_item row each. Taps on a row
 * go to UrlItemClickListener, and the menu's clean-list item gets a BackMenuItemListener.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedDatabase;

public class UrlListActivity extends Activity 
{
    SeedDatabase urlStore;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url_list);
        
        urlStore = new SeedDatabase(this);
        List<String> urlList = urlStore.getUrls();
        // The array is sized to the list, so toArray fills it rather than allocating another.
        String[] urlArray = urlList.toArray(new String[urlList.size()]);
        
        ListView urlListView = (ListView)findViewById(R.id.lvURL);
        // The adapter shows this snapshot, so later database changes do not appear until the
        // activity is created again.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.url_list_item, urlArray);
        urlListView.setAdapter(adapter);
        urlListView.setOnItemClickListener(new UrlItemClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.url_list_activity, menu);
		final MenuItem cleanList = menu.findItem(R.id.action_url_list_clean);
		cleanList.setOnMenuItemClickListener(new BackMenuItemListener(this));
		return true;
	}
}
