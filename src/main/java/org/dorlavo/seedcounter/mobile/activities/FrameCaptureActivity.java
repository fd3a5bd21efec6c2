/*
 * Camera screen that captures a frame, finds the sheet of paper in it, and then opens calibration
 * or seed detection, or saves the seed frame for SeedCounterService to count later. A tap locks
 * the surface view, sets up an autofocus capture through takePicture, and starts a
 * FrameCaptureWaiter thread once per detecting cycle. Frames pass between threads through the
 * static FrameBuffer. startDetection reads the buffered sheet frame and picks the next step from
 * the PURPOSE extra. The delayed-save path and each failure path here send handler message 3.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import app.measure.Measurement;
import app.page.detect.PageDetector;
import app.measure.detect.page.ImageProcessor;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.CalibratedSize;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.mobile.SheetSizeSelector;

public class FrameCaptureActivity extends CameraSurfaceActivity
		implements View.OnClickListener, View.OnCreateContextMenuListener
{
	static
	{
		// Loads the OpenCV native library once, when the class loads, before this activity creates
		// any Mat.
		OpenCVLoader.initDebug();
	}
    
    /**
     * Static hand-off point for the seed frame and the sheet frame that startDetection passes to
     * page detection. Every accessor is synchronized on the class, so threads that read and write
     * frames are serialized.
     */
    public static class FrameBuffer
    {
        private static Mat seedFrame;
        private static Mat sheetFrame;
        /**
         * onClick sets this before it starts the waiter thread, so a second tap in the same cycle
         * does not start another thread.
         */
        static volatile boolean detecting;
        
        /**
         * Called before each capture and on resume, so frames from an earlier attempt are not
         * mixed with new ones.
         */
        public synchronized static void clear()
        {
            seedFrame = null;
            sheetFrame = null;
        }
        
        public synchronized static void setSeedFrame(Mat frame){ seedFrame = frame; }
        
        public synchronized static Mat getSeedFrame(){ return seedFrame; }

        public synchronized static void setSheetFrame(Mat frame){ sheetFrame = frame; }

        public synchronized static Mat getSheetFrame(){ return sheetFrame; }
        /**
         * Checks both fields under one lock, so the answer cannot see one frame set while the
         * other is being cleared.
         */
        public synchronized static boolean hasBothFrames(){ return (null != seedFrame) && (null != sheetFrame); }
    }
    
	/**
	 * Passed between activities as the enum's string form in the PURPOSE extra.
	 */
	public enum Purpose { CALIBRATION, SEED_DETECTION }

    enum Mode { PROCESSING_MODE, PREVIEW_MODE }
	
    private ProgressBar progressBar;
    private PageDetector detector;
	
	/**
	 * Both resolutions are read from settings when the activity is built. A resolution picked from
	 * the context menu changes them only for this instance.
	 */
	protected CalibratedSize sheetResolution = SeedCounterApplication.settings.getSheetResolution();
	protected CalibratedSize seedResolution = SeedCounterApplication.settings.getSeedsResolution();

    SubMenu resolutionMenu;
    List<Camera.Size> supportedSizes;
    MenuItem[] resolutionItems;
    
    private Mode mode = Mode.PREVIEW_MODE;
    
    Handler handler = new FrameCaptureHandler(this, this);

	/**
	 * Returns to live preview. The preview is stopped before it is restarted, and the surface view
	 * is unlocked so the next tap can start a capture.
	 */
	final void showPreview()
	{
	    camera.stopPreview();
		progressBar.setVisibility(View.INVISIBLE);
		surfaceView.setVisibility(View.VISIBLE);
        surfaceView.unlock();

        this.mode = Mode.PREVIEW_MODE;

        camera.startPreview();
        Log.d("SeedCounter", "SWITCH_TO_PREVIEW_MODE");
	}
	
	/**
	 * Sets the camera picture size to the seed resolution and starts autofocus, handing the sheet
	 * size to AutoFocusCallbackImpl.
	 */
	private void takePicture(Camera camera)
	{
		String reason = "Take picture failed...";
		try
		{
			org.opencv.core.Size sheetSize = sheetResolution.getSize();
			org.opencv.core.Size seedSize = seedResolution.getSize();
			
			Camera.Parameters params = this.camera.getParameters();
			params.setPictureSize((int)seedSize.width, (int)seedSize.height);
			this.camera.setParameters(params);
			this.camera.autoFocus(new AutoFocusCallbackImpl(this, sheetSize));
			
			// On success the method returns here, so only failures reach the toast below.
			return;
		}
		catch(RuntimeException e) { 
			// The number of trailing dots shows which catch ran: one for RuntimeException, two for
			// other exceptions, and three (the starting text) for any other Throwable.
			reason = "Take picture failed."; }
		catch(Exception e) { 
			reason = "Take picture failed.."; }
		catch(Throwable e) {}
		
		Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		// Message 3 is sent after a failed capture setup, as on the other failure paths.
		handler.sendEmptyMessage(3);
	}
	
	final void showProcessing()
	{
		surfaceView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		
		this.mode = Mode.PROCESSING_MODE;
		Log.d("SeedCounter", "SWITCH_TO_PROCESSING_MODE");
	}
    
	/**
	 * Result 0 announces a found sheet and 1 a missing one. Any other value shows nothing.
	 */
	final void showDetectionResult(int result)
	{
        if (0 == result)
            Toast.makeText(this, "Sheet detected.", Toast.LENGTH_SHORT).show();
        if(1 == result)
            Toast.makeText(this, "Sheet not found. Please try again.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs after a capture has buffered frames. Calibration skips page detection and opens
	 * CalibrationActivity. Otherwise the sheet frame goes to PageDetector, and a null processor
	 * means no sheet was found.
	 */
	final void startDetection()
	{
	    if(getIntent().getStringExtra("PURPOSE")
                .equals(Purpose.CALIBRATION.toString()))
        {
	        Intent calibrationIntent = new Intent(this, CalibrationActivity.class);
			startActivityForResult(calibrationIntent, 1);
            return;
        }
	        
        Mat sheetFrame = FrameBuffer.getSheetFrame();
        ImageProcessor processor = detector.detectPage(sheetFrame);
        
        if(null != processor)
        {
        	handler.sendEmptyMessage(0);
        	
        	// With delayed calculation on, seed detection does not run now. The seed frame is
        	// written to disk as a DELAYED measurement, and SeedCounterService counts it in the
        	// background.
        	if(SeedCounterApplication.settings.isUseDelayCalculation() &&
        			getIntent().getStringExtra("PURPOSE")
        				.equals(Purpose.SEED_DETECTION.toString()))
        	{
	        	File imagesDirectory = SeedCounterApplication.settings.getSavedImagesDir();
                File outFile;
                String fileName;
                do
                {
                    // A name is "delayed_" plus the first four characters of a random UUID, for
                    // example delayed_3f9a.png. The loop draws again until no file of that name
                    // exists.
                    fileName = "delayed_" + UUID.randomUUID().toString().substring(0, 4);
                    outFile = new File(imagesDirectory, fileName + ".png");
                }
                while(outFile.exists());
                
                // The directory is created only after the name check; a missing directory just
                // means every name is free.
                if(!imagesDirectory.exists())
                    imagesDirectory.mkdirs();
                
            	Mat m = new Mat();
            	// Converted from RGB to BGR because imwrite expects BGR channel order.
            	Imgproc.cvtColor(FrameBuffer.getSeedFrame(), m, Imgproc.COLOR_RGB2BGR);
                Imgcodecs.imwrite(outFile.getAbsolutePath(), m);
	        	
	        	Measurement measurement = new Measurement(
	        			outFile.getName(),
	        			new Date(),
	        			outFile,
	        			SeedCounterApplication.settings.getSheetFormat(),
	        			Measurement.CalcStatus.DELAYED
	        			);
	        	
	        	SeedCounterApplication.controller.saveMeasurement(measurement);
	        	
	        	// Message 3 is sent here too, because this path opens no further screen.
	        	handler.sendEmptyMessage(3);
	        	startService(new Intent(this, SeedCounterService.class));
        	}
        	else
        	{
		        Intent seedDetectionIntent = new Intent(this, DetectionActivity.class);
		        SeedCounterApplication ctx = (SeedCounterApplication)getApplicationContext();
		        // The page processor goes to DetectionActivity through the application object, not
		        // through the intent.
		        ctx.setSheet(processor);
		        seedDetectionIntent.putExtra("PURPOSE",
		                getIntent().getStringExtra("PURPOSE"));
		        
		        // The name may come from an earlier DetectionActivity result that onActivityResult
		        // stored on this intent.
		        String measurementName = getIntent().getExtras().getString("MeasurementName");
		        if(null != measurementName)
		        	seedDetectionIntent.putExtra("MeasurementName", measurementName);
		        
		        startActivityForResult(seedDetectionIntent, 1);
        	}
        }
        else
        {
        	// Sheet not found: message 1, then message 3.
        	handler.sendEmptyMessage(1);
        	handler.sendEmptyMessage(3);
        }
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results without data are ignored. Otherwise the returned name is kept on this activity's
        // own intent so the next detection passes it on. A missing extra stores null.
        if(null == data) return;
        String name = data.getStringExtra("MeasurementName");
        getIntent().putExtra("MeasurementName", name);
    }

    @Override
	public void onClick(View v) {
        try
        {
            // tryLock stops a second tap from starting another capture. The lock stays held after
            // a capture starts, and showPreview releases it.
            if(surfaceView.tryLock())
            {
                // With no open camera, the lock is given back at once so the view can still take
                // taps.
                if(null == camera)
                {
                    surfaceView.unlock();
                    return;
                }
                Toast.makeText(this, "Detecting...", Toast.LENGTH_SHORT).show();
                FrameBuffer.clear();
                takePicture(camera);

                // The waiter thread starts only when no detecting cycle is already active.
                if(!FrameBuffer.detecting)
                {
                    FrameBuffer.detecting = true;
                    Thread waiter = new Thread(new FrameCaptureWaiter(this));
                    waiter.start();
                }
            }
            return;
        }
        catch(RuntimeException e){ e.printStackTrace(); }
        catch(Exception e){ e.printStackTrace(); }
        catch(Throwable e){ e.printStackTrace(); }

        // Reached only when an exception escapes the block above: the frames are dropped and
        // message 3 is sent.
        FrameBuffer.clear();
        handler.sendEmptyMessage(3);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    // Item ids are indexes into supportedSizes, as set in onCreateContextMenu, so an id maps
	    // straight back to a camera size.
	    int itemIndex = item.getItemId();

	    Camera.Size resolutionSize = this.supportedSizes.get(itemIndex);
	    SheetSizeSelector selector = SeedCounterApplication.settings.getSizeSelector();
	    seedResolution = selector.resolveSize(new org.opencv.core.Size(resolutionSize.width, resolutionSize.height));
	    
	    org.opencv.core.Size sheetSize = sheetResolution.getSize();
	    // The sheet resolution is replaced only if it is larger than the new picture size in
	    // either dimension. For example, a 1920x1080 sheet resolution with a chosen 1280x960 is
	    // resolved again from 1280x960, while 1280x720 is kept.
	    if( (sheetSize.width > resolutionSize.width) || (sheetSize.height > resolutionSize.height) )
	    {
	    	sheetResolution = selector.resolveSize(new org.opencv.core.Size(resolutionSize.width, resolutionSize.height));
	    	
	    }
	    else
	    {
	    	List<org.opencv.core.Size> lookupList = new LinkedList<org.opencv.core.Size>();
	    	for(Camera.Size size : supportedSizes) 
            	lookupList.add(new org.opencv.core.Size(size.width, size.height));
	    }
	    
	    return true;
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen on and fixes landscape orientation while the sheet is framed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
	    progressBar = (ProgressBar)findViewById(R.id.progressBar);
	    detector = new PageDetector(SeedCounterApplication.settings.getSheetFormat());
	    
        cameraId = SeedCounterApplication.settings.getCameraId();
        
        // Taps on the preview and on the progress bar both go to onClick, which does nothing while
        // the surface is locked.
        surfaceView.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        
        setOnCreateContextMenuListener(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The loop body runs once. A RuntimeException, including one caused by a null camera, is
		// logged and leaves the submenu partly filled.
		do
        {
            try
            {   
               resolutionMenu = menu.addSubMenu("Resolution");
               
               supportedSizes = camera.getParameters().getSupportedPictureSizes();
               resolutionItems = new MenuItem[supportedSizes.size()];
               ListIterator<Camera.Size> iter = supportedSizes.listIterator();
               
               // i counts every supported size, skipped ones included, so item ids stay equal to
               // list indexes and the array slots of skipped sizes stay null.
               int i = 0;
               while(iter.hasNext())
               {
                  Camera.Size size = iter.next();
                  // only resolutions of at least 1280x720 pixels are offered
                  if(921600 <= size.width * size.height)
                     resolutionItems[i] = resolutionMenu.add(Menu.FIRST + 1, i, 0, size.width
                           + "x" + size.height);
                  i++;
               }
                return;
            } 
            catch(RuntimeException e)
            {
                e.printStackTrace();
                return;
            }
        } 
        while (false);
	}
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if(null != handler)
    	{
			// Drops pending messages so none reach this activity after it is destroyed.
			handler.removeCallbacksAndMessages(null);
        }
        
    }

	@Override
	public void onPause()
	{
		super.onPause();
	}

    @Override
	public void onResume()
	{
		super.onResume();
        // Frames from a capture made before the pause are discarded.
        FrameBuffer.clear();
        org.opencv.core.Size sheetSize = sheetResolution.getSize();
        org.opencv.core.Size seedSize = seedResolution.getSize();
        
        Toast.makeText(
        		this, 
        		"Resolutions:\n"
        		+ "for sheet detection: " + (int)sheetSize.width + ":" + (int)sheetSize.height + "\n"
        		+ "for seeds recognition: " + (int)seedSize.width + ":" + (int)seedSize.height, 
        		Toast.LENGTH_SHORT).show();
		// A camera that failed to open has finished this screen, and there is no preview to show.
		if (camera != null)
			showPreview();
	}
}
