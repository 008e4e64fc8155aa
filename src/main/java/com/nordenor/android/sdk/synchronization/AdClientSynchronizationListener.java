/*
 * Triggers click synchronization for the wrapped ad view when a touch ends.
 */
package com.nordenor.android.sdk.synchronization;

import android.view.MotionEvent;
import android.view.View;

import com.nordenor.android.sdk.listeners.AbstractListener;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Touch listener that starts click synchronization when a touch is released.
 */
public class AdClientSynchronizationListener implements View.OnTouchListener {

    private AbstractAdClientView sourceView;

    public AdClientSynchronizationListener(AbstractAdClientView sourceView) {
        this.sourceView = sourceView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Returning true consumes the event, so only moves are kept from the view's own touch
        // handling. The release still reaches the view after startClickSync runs.
        if(event.getAction() == MotionEvent.ACTION_UP){
            AbstractListener.startClickSync(sourceView);
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            handled = true;
        }
        return handled;
    }
}
