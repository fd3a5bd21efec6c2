/*
 * Wraps another click handler and passes each click on only while the given BlockableSurfaceView's
 * locked flag is false.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.view.View;

class BlockableClickListener implements View.OnClickListener
{
    final BlockableSurfaceView view;
    final View.OnClickListener delegate;

    BlockableClickListener(BlockableSurfaceView view, View.OnClickListener clickHandler)
    {
        this.view = view;
        this.delegate = clickHandler;
    }
    @Override
    public void onClick(View v)
    {
        // A click that arrives while the view is locked is dropped, not queued.
        if(!view.locked)
            delegate.onClick(v);
    }
};
