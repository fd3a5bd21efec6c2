/*
 * Spinner with a setItems helper that installs a plain string adapter, the prompt, the initial
 * selection and a selection listener in one call. The listener is attached through a posted
 * ListenerAttachRunnable instead of directly.
 */
package org.dorlavo.seedcounter.mobile.activities.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class XSpinner extends Spinner{
	
	/**
	 * The same String[] backs the adapter, so later writes to the array change what is shown once
	 * the adapter redraws.
	 */
	public void setItems(String[] spinnerItems, int currentItem, String prompt, AdapterView.OnItemSelectedListener onItemSelectedListener){
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(spinnerAdapter);
        this.setPrompt(prompt);
        // The selection is set before any new listener exists, so callers can preselect a stored
        // value without it being written back.
        this.setSelection(currentItem);
        // Posting defers the attach to the view's message queue, after this method returns.
        this.post(new ListenerAttachRunnable(this, onItemSelectedListener));
	}
	
	/**
	 * The constructors pass straight through to Spinner, so the view can be built from XML layouts
	 * or from code.
	 */
	public XSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public XSpinner(Context context, int mode) {
		super(context, mode);
	}

	public XSpinner(Context context) {
		super(context);
	}

	public XSpinner(Context context, AttributeSet attrs, int defStyleAttr,
			int mode) {
		super(context, attrs, defStyleAttr, mode);
	}

	public XSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
