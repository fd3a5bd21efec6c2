/*
 * Background service that counts seeds for measurements saved as DELAYED. A start command launches
 * at most one worker thread at a time, guarded by the static running flag. processPending loads
 * every measurement, keeps the DELAYED ones and processes each in turn. Each image is
 * page-detected, warped and searched for seeds, and an annotated copy is written beside it. The
 * measurement is then stored back as CALCULATED or FAILURE. A ResolutionException while storing
 * turns off delayed calculation in settings and stops the service.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.measure.Measurement;
import app.measure.Particle;
import app.page.detect.PageDetector;
import app.measure.detect.page.ImageProcessor;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.dorlavo.seedcounter.mobile.ResolutionException;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;

public class SeedCounterService extends Service 
{
	
	PageDetector detector;
	/**
	 * Static, so it spans service instances. It is true from the moment a worker is started until
	 * processing ends or the service is destroyed.
	 */
	private static volatile boolean running;
	
	final String logTag = "SeedCounter";
	
	/**
	 * Returns the detected particles, or null when no page is found in the image. It also saves an
	 * annotated warped page next to the source, with "_out" before the extension.
	 */
	private List<Particle> detectSeeds(File imageFile, PageDetector pageDetector) throws ResolutionException
	{		
		
		Mat srcMat = Imgcodecs.imread(imageFile.getAbsolutePath());
		ImageProcessor processor = pageDetector.detectPage(srcMat);
		
		if(null != processor)
		{
			Mat warpedPage = pageDetector.warpPage(srcMat, processor);
			List<Particle> detected = pageDetector.detectSeeds(warpedPage);
			List<MatOfPoint> particlesMat = new ArrayList<MatOfPoint>(detected.size());
			
			for(Particle particle : detected)
				particlesMat.add(particle.getContour());
			
			// imread loads images in BGR order, so this scalar draws cyan and the next one draws
			// blue.
			Scalar lineColor = new Scalar(255.0, 255.0, 0.0);
			// Index -1 draws every contour, one pixel thick.
			Imgproc.drawContours(warpedPage, particlesMat, -1, lineColor, 1);
			
			//rects
			List<RotatedRect> particleRects = pageDetector.toRotatedRects(particlesMat);
			
			lineColor = new Scalar(255.0, 0.0, 0.0);
			for(RotatedRect particleRect : particleRects)
			{
				//getting summits of the particle's rotated rectangle
				Point[] summits = new Point[4];
				particleRect.points(summits);
				
				//summits MatOfPoint
				MatOfPoint summitsMatOfPoint = new MatOfPoint(summits);
				Imgproc.polylines(warpedPage, Arrays.asList(summitsMatOfPoint), true, lineColor, 4);
			}
			
			//counted seeds text on the picture
			Point textLocation = new Point( warpedPage.cols() / 15, warpedPage.rows() / 12);
			Imgproc.putText(warpedPage, "" + particleRects.size(), textLocation, Imgproc.FONT_HERSHEY_COMPLEX, 3.0, new Scalar(0.0), 2);
			
			//changing name
			String fileName = imageFile.getName();
			// Only the last dot counts, so delayed_3f9a.png becomes delayed_3f9a_out.png and
			// a.b.png becomes a.b_out.png.
			int dotPos = fileName.lastIndexOf(".");
			fileName = fileName.substring(0, dotPos) + "_out." + fileName.substring(dotPos + 1, fileName.length());			
			File outFile = new File(imageFile.getParentFile(), fileName);
			
			//saving
			Imgcodecs.imwrite(outFile.getAbsolutePath(), warpedPage);
		
			return detected;
		}
		else
			return null;
	}
	
	/**
	 * Keeps, in list order, only the measurements whose status is DELAYED.
	 */
	private List<Measurement> filterDelayed(List<Measurement> measurements)
	{
		List<Measurement> delayed = new LinkedList<Measurement>();
		for(Measurement measurement : measurements)
			if(Measurement.CalcStatus.DELAYED == measurement.getStatus())
				delayed.add(measurement);
		
		return delayed;
	}

	final void processPending() throws ResolutionException
	{
		List<Measurement> measurements = 
				SeedCounterApplication.controller.getMeasurements();
		measurements = filterDelayed(measurements);
		for(Measurement measurement : measurements)
			processMeasurement(measurement);
		// The flag is cleared under the same lock that onStartCommand uses, so a later start
		// command sees it false and launches a new worker.
		synchronized(this)
		{
			running = false;
			stopSelf();
		}
	}
	
	private void processMeasurement(Measurement measurement) throws ResolutionException
	{
		
		// A new detector is built for each measurement, using that measurement's paper size.
		detector = new PageDetector(measurement.getPaperSize());
		
		File imageFile = measurement.getFile();
		if(null != imageFile && imageFile.exists())
		{
			List<Particle> particles = detectSeeds(imageFile, detector);
			// Status is set to CALCULATED first and lowered to FAILURE when no page was found.
			// Particles are attached only on success.
			measurement.setStatus(Measurement.CalcStatus.CALCULATED);
			if(null != particles)
				measurement.setParticles(particles);
			else measurement.setStatus(Measurement.CalcStatus.FAILURE);
				
			try
			{
				// The same object is passed as both old and new value, replacing the stored entry
				// with its updated self.
				SeedCounterApplication.controller.replaceMeasurement(measurement, measurement);
			}
			catch(ResolutionException e)
			{
				Log.e(logTag, e.getMessage());
				SeedCounterApplication.settings.setUseDelayCalculation(false);
				e.printStackTrace();
				synchronized(this)
				{
					running = false;
					stopSelf();
				}
			}
			
		}
		else
		{
			// An unchanged copy is taken before the status and name are changed below, and it is
			// passed as the entry to replace.
			Measurement stored = new Measurement(measurement.getName(), measurement.getDate(), imageFile, measurement.getPaperSize(), measurement.getStatus());
			measurement.setStatus(Measurement.CalcStatus.FAILURE);
			measurement.setName(measurement.getName()+" Error: Image file isn't specified or not exists.");
			try
			{
				SeedCounterApplication.controller.replaceMeasurement(stored, measurement);
			}
			catch(ResolutionException e)
			{
				Log.e(logTag, e.getMessage());
				SeedCounterApplication.settings.setUseDelayCalculation(false);
				e.printStackTrace();
				synchronized(this)
				{
					running = false;
					stopSelf();
				}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Returns null: the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "onCreate");
	}

	@Override
	public void onDestroy() 
	{
		synchronized(this)
		{
			// Clearing the flag lets the next start command launch a new worker.
			running = false;
		}
		
		this.detector = null;
		
		super.onDestroy();
		Log.d(logTag, "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d(logTag, "onStartCommand");
		
		synchronized(this)
		{
			// Only a start command that arrives while no worker runs creates a thread; others only
			// log.
			if(!running)
			{
				Thread processorThread = new Thread(new ServiceStarter(this));
				processorThread.start();
				running = true;
			}
		}
		

		return super.onStartCommand(intent, flags, startId);
	}
	

}
