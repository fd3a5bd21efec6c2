/*
 * Start screen that routes four buttons to the capture, data and options screens. It builds the
 * shared SeedCounterApplication.settings from this activity's private preferences once the camera
 * permission is held. If the permission is already held, settings are built directly in onCreate.
 * Otherwise a dialog is shown and settings are built in onRequestPermissionsResult. A denied
 * camera request finishes the activity.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.net.MalformedURLException;

import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.mobile.SeedCounterSettings;

public class MainActivity extends Activity implements View.OnClickListener
{
	/**
	 * Maps a permission name to its request code: camera 0, write storage 1, read storage 2, and
	 * anything else -1.
	 */
	static int permissionIndex(String permission)
	{
		if(Manifest.permission.CAMERA.equals(permission)) return 0;
		if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) return 1;
		if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) return 2;
		return -1;
	}
	
    Context context;
    
    Button calibrationButton;
    Button detectionButton;
	Button displayDataButton;
	Button optionsButton;

	@Override
	public void onClick(View view)
	{
		Intent intent;
		// Calibration and detection open the same capture screen and differ only in the PURPOSE
		// extra, which holds the enum's name.
		if(view.getId() == R.id.btnToCalibration)
		{
            intent = new Intent(this, FrameCaptureActivity.class);
            intent.putExtra("PURPOSE", FrameCaptureActivity.Purpose.CALIBRATION.toString());
		} 
		else if(view.getId() == R.id.btnToDetection)
		{
            intent = new Intent(this, FrameCaptureActivity.class);
            intent.putExtra("PURPOSE", FrameCaptureActivity.Purpose.SEED_DETECTION.toString());
		}
		else if(view.getId() == R.id.btnToDisplayData)
		{
			intent = new Intent(this, DisplayDataActivity.class);
			// The display intent also carries a custom action string.
			intent.setAction("ORG_DORLAVO_SEEDCOUNTER_DISPLAY_DATA_ACTION");
		}
		else if(view.getId() == R.id.btnToOptions)
		{
            intent = new Intent(this, OptionsActivity.class);
		}
		else
			return;
		
        startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        context = this;
        
        // Phones are held in portrait; tablets can rotate freely.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_main);
        
        this.calibrationButton = (Button)findViewById(R.id.btnToCalibration);
        this.detectionButton = (Button)findViewById(R.id.btnToDetection);
        this.displayDataButton = (Button)findViewById(R.id.btnToDisplayData);
        this.optionsButton = (Button)findViewById(R.id.btnToOptions);
        
        this.calibrationButton.setOnClickListener(this);
        this.detectionButton.setOnClickListener(this);
        this.displayDataButton.setOnClickListener(this);
        this.optionsButton.setOnClickListener(this);
        
		final String nameOfPermission = Manifest.permission.CAMERA;
		int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, nameOfPermission);

		// Without the camera permission, the dialog is shown and settings are left for
		// onRequestPermissionsResult to build.
		if (hasPermission != PackageManager.PERMISSION_GRANTED)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder
				.setMessage("This app needs permission to the camera")
				.setPositiveButton("Allow", new CameraPermissionListener(this))
				.setOnCancelListener(new MainCancelListener(this))
				.show();
		}
		else
		{
			try {
				// If the preferences hold a malformed URL, the exception is only logged and
				// settings keeps its previous value.
				SeedCounterApplication.settings = new SeedCounterSettings(getPreferences(MODE_PRIVATE));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Each inflated item gets its own listener.
        getMenuInflater().inflate(R.menu.main_activity, menu);
        final MenuItem about = menu.findItem(R.id.about_seedcounter);
        about.setOnMenuItemClickListener(new AboutMenuListener(this));
        final MenuItem help = menu.findItem(R.id.help);
        help.setOnMenuItemClickListener(new HelpMenuListener(this));
        final MenuItem privacyPolicy = menu.findItem(R.id.privacy_policy);
        privacyPolicy.setOnMenuItemClickListener(new PrivacyMenuListener(this));

        return true;
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the camera request code, 0 through permissionIndex, is handled; other codes are
		// ignored.
		if(requestCode == permissionIndex(Manifest.permission.CAMERA))
		{
			// Anything but exactly one granted result, including an interrupted request with an
			// empty array, finishes this activity.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				try
				{
					SeedCounterApplication.settings = new SeedCounterSettings(this.getPreferences(MODE_PRIVATE));
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				this.finish();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
