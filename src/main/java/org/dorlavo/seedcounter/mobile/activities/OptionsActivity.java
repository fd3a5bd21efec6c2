/*
 * Settings screen with two swipeable pages, camera options and algorithm options, supplied by
 * SectionsPagerAdapter. The activity keeps a reference to the algorithm page, whether it was newly
 * created or restored. That reference lets a refused permission request with code 1 turn the
 * page's save-result-images option back off.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import java.util.Locale;

import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.activities.sections.AlgorithmSectionFragment;
import org.dorlavo.seedcounter.mobile.activities.sections.CameraSectionFragment;

public class OptionsActivity extends FragmentActivity
{
	AlgorithmSectionFragment algorithmSection;
	SectionsPagerAdapter pagerAdapter;
	ViewPager viewPager;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        
        // Phones are held in portrait; tablets are not.
        if (!getResources().getBoolean(R.bool.isTablet))
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return true;
    }
	
    @Override
    public void onAttachFragment(Fragment fragment)
    {
    	super.onAttachFragment(fragment);
    	// Pages restored after a recreation are attached without getItem, so they are kept here too.
    	if (fragment instanceof AlgorithmSectionFragment)
    		algorithmSection = (AlgorithmSectionFragment) fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    	// A denied or interrupted request with code 1 turns the save-result-images option back
    	// off. algorithmSection exists only after the pager has created or restored page 1.
    	if(1 == requestCode &&
    			(grantResults.length == 0 || grantResults[0] !=PackageManager.PERMISSION_GRANTED))
    	{
    		algorithmSection.uncheckSaveResultImages();
    	}
    }

    /**
     * Supplies the two option pages. getCount, getPageTitle and getItem all handle positions 0 and
     * 1 only.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter 
	{
	
		public SectionsPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}
	
		@Override
		public int getCount() {
			return 2;
		}
	
		@Override
		public CharSequence getPageTitle(int position) 
		{
			// Titles are upper-cased using the device's default locale.
			Locale l = Locale.getDefault();
			switch (position) 
			{
				case 0:
					return getString(R.string.title_options_section_camera).toUpperCase(l);
				case 1:
					return getString(R.string.title_options_section_algoritm).toUpperCase(l);
			}
			
			// Positions outside 0 and 1 have no title.
			return null;
		}
	
		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment;
			Bundle args;
			
			switch (position)
			{
				case 0:
					fragment = new CameraSectionFragment();
					args = new Bundle();
				break;
				case 1:
					// The new algorithm fragment is also stored on the activity for the permission
					// callback.
					algorithmSection = new AlgorithmSectionFragment();
					fragment = algorithmSection;
					args = new Bundle();
				break;
				default:
					// Unknown positions return null before any arguments are made.
					return null;
			}
	
			
			// Sections are numbered from 1, so positions 0 and 1 become section_number 1 and 2.
			args.putInt("section_number", position + 1);
			
			
			fragment.setArguments(args);
			
			return fragment;
		}
	}
}
