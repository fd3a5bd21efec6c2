/*
 * SurfaceView with a lock flag. tryLock sets the flag only when it is clear and reports whether it
 * succeeded; unlock clears it. Every click listener assigned to the view is wrapped in a
 * BlockableClickListener that receives this view and the original listener.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class BlockableSurfaceView extends SurfaceView {
	volatile boolean locked = false;	
	
	public BlockableSurfaceView(Context context) {
		super(context);		
	}

	public BlockableSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public BlockableSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	/**
	 * synchronized makes the check and the set one step, so two threads cannot both get true.
	 */
	synchronized boolean tryLock(){
		if (!locked){
			locked = true;
			return true;
		}
		return false;
	}
	
	synchronized void unlock(){
		locked = false;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(new BlockableClickListener(this, listener));
	}
}
