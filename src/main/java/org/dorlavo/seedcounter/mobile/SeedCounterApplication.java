/*
 * Application subclass that exposes the settings and database as static fields and creates only
 * the database at startup, plus a per-instance ImageProcessor.
 */
package org.dorlavo.seedcounter.mobile;

import android.app.Application;

import app.measure.detect.page.ImageProcessor;

public class SeedCounterApplication extends Application {
	public static SeedCounterSettings settings;
	public static SeedDatabase 		controller;
	private ImageProcessor			sheet;
	
	public ImageProcessor getSheet() {
		return sheet;
	}

	public void setSheet(ImageProcessor sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		controller = new SeedDatabase(this);
	}

}
