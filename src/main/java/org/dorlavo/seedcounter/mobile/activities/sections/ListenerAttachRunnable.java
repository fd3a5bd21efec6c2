/*
 * Attaches a selection listener to a spinner when run. XSpinner posts it to the view's message
 * queue, so the listener is set after setItems has returned rather than during it.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.widget.AdapterView;

class ListenerAttachRunnable implements Runnable{

	final XSpinner spinner;
	final AdapterView.OnItemSelectedListener listener;
	
	ListenerAttachRunnable(XSpinner spinner, AdapterView.OnItemSelectedListener listener){
		this.spinner = spinner;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		spinner.setOnItemSelectedListener(listener);
	}}
