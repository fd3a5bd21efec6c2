/*
 * Runnable wrapper that calls SeedCounterService.processPending on whatever thread runs it. A
 * ResolutionException is caught and its stack trace printed, because run cannot throw checked
 * exceptions.
 */
package org.dorlavo.seedcounter.mobile.activities;

import org.dorlavo.seedcounter.mobile.ResolutionException;

class ServiceStarter implements Runnable {
	final SeedCounterService service;

	ServiceStarter(SeedCounterService service) {
		this.service = service;
	}

	public void run() {
		try {
			service.processPending();
		} catch (ResolutionException e) {
			e.printStackTrace();
		}
	}
}
