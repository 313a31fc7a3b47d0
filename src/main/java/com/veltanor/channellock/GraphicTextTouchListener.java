/*
 * Switches the activity's changeLockText to the pressed colour on down and back on up or cancel;
 * other actions leave it as is.
 */
package com.veltanor.channellock;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the pressed colour on down and the normal colour on up or cancel.
 */
class GraphicTextTouchListener implements View.OnTouchListener 
{
	final GraphicActivity activity;
	
	GraphicTextTouchListener(GraphicActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.changeLockText.setTextColor(activity.resources.getColor(R.color.change_lock_text_p));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activity.changeLockText.setTextColor(activity.resources.getColor(R.color.change_lock_text_n));
			break;

		default:
			break;
		}
		// Returning false lets the touched view handle the event as well, so its click behaviour
		// keeps working.
		return false;
	}
}
